/*
 * Declares the shared element types of the CSS tree: plain token and node types built with
 * CssElementTypeImpl, aliases of the platform's whitespace and bad-character types, and three
 * types that parse their own text. CSS_FILE parses a whole file, CSS_STYLESHEET reparses a
 * stylesheet node in place, and CSS_DECLARATION_BLOCK parses a brace-delimited block lazily and,
 * through getErrorsCount, judges whether edited text can be reparsed as that block alone. All
 * three build a CssParser the same way: a ParsingContext over the tree's char table, the manager,
 * a lexer from the CSS parser definition, and the chameleon's full character range from 0 to its
 * length. Token sets for comments and whitespace close the interface.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.impl.parsing.CssParser;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.impl.source.DummyHolderFactory;
import com.intellij.psi.impl.source.ParsingContext;
import com.intellij.psi.impl.source.tree.Factory;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IErrorCounterReparseableElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.IReparseableElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.CharTable;

public interface CssElementTypes {


  /**
   * Each constant is created once, when the interface is initialized, and code such as
   * CssBlockImpl checks node types against these constants with ==, so each must stay a single
   * shared instance.
   */
  IElementType CSS_IDENT = new CssElementTypeImpl("CSS_IDENT");
  IElementType CSS_LBRACE = new CssElementTypeImpl("CSS_LBRACE");
  IElementType CSS_RBRACE = new CssElementTypeImpl("CSS_RBRACE");
  IElementType CSS_COLON = new CssElementTypeImpl("CSS_COLON");
  IElementType CSS_SEMICOLON = new CssElementTypeImpl("CSS_SEMICOLON");
  IElementType CSS_NUMBER = new CssElementTypeImpl("CSS_NUMBER");
  IElementType CSS_COMMA = new CssElementTypeImpl("CSS_COMMA");
  IElementType CSS_PERCENT = new CssElementTypeImpl("CSS_PERCENT");
  IElementType CSS_PERIOD = new CssElementTypeImpl("CSS_PERIOD");
  IElementType CSS_GT = new CssElementTypeImpl("CSS_GT");
  IElementType CSS_PLUS = new CssElementTypeImpl("CSS_PLUS");
  IElementType CSS_ASTERISK = new CssElementTypeImpl("CSS_ASTERISK");
  IElementType CSS_HASH = new CssElementTypeImpl("CSS_HASH");
  IElementType CSS_COMMENT = new CssElementTypeImpl("CSS_COMMENT");
  IElementType CSS_MINUS = new CssElementTypeImpl("CSS_MINUS");
  IElementType CSS_STRING_TOKEN = new CssElementTypeImpl("CSS_STRING_TOKEN");
  IElementType CSS_LBRACKET = new CssElementTypeImpl("CSS_LBRACKET");
  IElementType CSS_RBRACKET = new CssElementTypeImpl("CSS_RBRACKET");
  IElementType CSS_TILDA = new CssElementTypeImpl("CSS_TILDA");
  IElementType CSS_EQ = new CssElementTypeImpl("CSS_EQ");
  IElementType CSS_IMPORTANT = new CssElementTypeImpl("CSS_IMPORTANT");
  IElementType CSS_URI_START = new CssElementTypeImpl("CSS_URI_START");
  IElementType CSS_URL = new CssElementTypeImpl("CSS_URL");
  IElementType CSS_MEDIA_SYM = new CssElementTypeImpl("CSS_MEDIA_SYM");
  IElementType CSS_PAGE_SYM = new CssElementTypeImpl("CSS_PAGE_SYM");
  /**
   * Whitespace reuses the platform's TokenType.WHITE_SPACE rather than a CSS-specific type. As a
   * result, the WHITESPACES set and whitespace checks such as those in CssBlockImpl match the
   * platform's own whitespace nodes.
   */
  IElementType CSS_WHITE_SPACE = TokenType.WHITE_SPACE;
  IElementType CSS_CDO = new CssElementTypeImpl("CSS_CDO");
  IElementType CSS_CDC = new CssElementTypeImpl("CSS_CDC");
  IElementType CSS_IMPORT_SYM = new CssElementTypeImpl("CSS_IMPORT_SYM");
  IElementType CSS_INCLUDES = new CssElementTypeImpl("CSS_INCLUDES");
  IElementType CSS_BEGINS_WITH = new CssElementTypeImpl("CSS_BEGINS_WITH");
  IElementType CSS_ENDS_WITH = new CssElementTypeImpl("CSS_ENDS_WITH");
  IElementType CSS_CONTAINS = new CssElementTypeImpl("CSS_CONTAINS");
  IElementType CSS_DASHMATCH = new CssElementTypeImpl("CSS_DASHMATCH");
  IElementType CSS_PIPE = new CssElementTypeImpl("CSS_PIPE");
  IElementType CSS_SLASH = new CssElementTypeImpl("CSS_SLASH");
  IElementType CSS_LPAREN = new CssElementTypeImpl("CSS_LPAREN");
  IElementType CSS_RPAREN = new CssElementTypeImpl("CSS_RPAREN");
  IElementType CSS_FUNCTION_TOKEN = new CssElementTypeImpl("CSS_FUNCTION_TOKEN");
  IElementType CSS_CHARSET_SYM = new CssElementTypeImpl("CSS_CHARSET_SYM");
  IElementType CSS_FONTFACE_SYM = new CssElementTypeImpl("CSS_FONTFACE_SYM");
  IElementType CSS_NAMESPACE_SYM = new CssElementTypeImpl("CSS_NAMESPACE_SYM");
  IElementType CSS_ATKEYWORD = new CssElementTypeImpl("CSS_ATKEYWORD");
  IElementType CSS_RULESET = new CssElementTypeImpl("CSS_RULESET");
  IElementType CSS_DECLARATION = new CssElementTypeImpl("CSS_DECLARATION");
  IElementType CSS_TERM = new CssElementTypeImpl("CSS_TERM");
  IElementType CSS_NUMBER_TERM = new CssElementTypeImpl("CSS_NUMBER_TERM");
  IElementType CSS_TERM_LIST = new CssElementTypeImpl("CSS_TERM_LIST");
  IElementType CSS_SELECTOR_LIST = new CssElementTypeImpl("CSS_SELECTOR_LIST");
  IElementType CSS_SELECTOR = new CssElementTypeImpl("CSS_SELECTOR");
  IElementType CSS_SIMPLE_SELECTOR = new CssElementTypeImpl("CSS_SIMPLE_SELECTOR");
  IElementType CSS_SELECTOR_SUFFIX_LIST = new CssElementTypeImpl("CSS_SELECTOR_SUFFIX_LIST");
  IElementType CSS_CLASS = new CssElementTypeImpl("CSS_CLASS");
  IElementType CSS_PSEUDO_CLASS = new CssElementTypeImpl("CSS_PSEUDO_CLASS");
  IElementType CSS_ATTRIBUTE = new CssElementTypeImpl("CSS_ATTRIBUTE");
  IElementType CSS_URI = new CssElementTypeImpl("CSS_URI");
  IElementType CSS_ID_SELECTOR = new CssElementTypeImpl("CSS_ID_SELECTOR");
  IElementType CSS_MEDIA = new CssElementTypeImpl("CSS_MEDIA");
  IElementType CSS_MEDIUM_LIST = new CssElementTypeImpl("CSS_MEDIUM_LIST");
  IElementType CSS_MEDIA_QUERY = new CssElementTypeImpl("CSS_MEDIA_QUERY");
  IElementType CSS_MEDIA_EXPRESSION_LIST = new CssElementTypeImpl("CSS_MEDIA_EXPRESSION_LIST");
  IElementType CSS_MEDIA_EXPRESSION = new CssElementTypeImpl("CSS_MEDIA_EXPRESSION");
  IElementType CSS_PAGE = new CssElementTypeImpl("CSS_PAGE");
  IElementType CSS_PSEUDO_ELEMENT = new CssElementTypeImpl("CSS_PSEUDO_ELEMENT");
  IElementType CSS_IMPORT_LIST = new CssElementTypeImpl("CSS_IMPORT_LIST");
  IElementType CSS_IMPORT = new CssElementTypeImpl("CSS_IMPORT");
  IElementType CSS_RULESET_LIST = new CssElementTypeImpl("CSS_RULESET_LIST");
  IElementType CSS_STRING = new CssElementTypeImpl("CSS_STRING");
  IElementType CSS_FUNCTION = new CssElementTypeImpl("CSS_FUNCTION");
  IElementType CSS_EXPRESSION = new CssElementTypeImpl("CSS_EXPRESSION");
  IElementType CSS_CHARSET = new CssElementTypeImpl("CSS_CHARSET");
  IElementType CSS_FONTFACE = new CssElementTypeImpl("CSS_FONTFACE");
  IElementType CSS_PSEUDO_PAGE = new CssElementTypeImpl("CSS_PSEUDO_PAGE");
  IElementType CSS_BAD_AT_RULE = new CssElementTypeImpl("CSS_BAD_AT_RULE");
  IElementType CSS_BLOCK = new CssElementTypeImpl("CSS_BLOCK");
  IElementType CSS_ATTRIBUTE_RSIDE = new CssElementTypeImpl("CSS_ATTRIBUTE_RSIDE");
  /**
   * Bad characters likewise reuse the platform's TokenType.BAD_CHARACTER.
   */
  IElementType CSS_BAD_CHARACTER = TokenType.BAD_CHARACTER;
  IElementType XHTML_END_TAG_START = null;
  IElementType CSS_PROPERTY_NAME = new CssElementTypeImpl("CSS_PROPERTY_NAME");
  IElementType CSS_PROPERTY_VALUE = new CssElementTypeImpl("CSS_PROPERTY_VALUE");
  IElementType CSS_TAG_NAME = new CssElementTypeImpl("CSS_TAG_NAME");
  IElementType CSS_KEYWORD = new CssElementTypeImpl("CSS_KEYWORD");
  IElementType CSS_NAMESPACE_LIST = new CssElementTypeImpl("CSS_NAMESPACE_LIST");
  IElementType CSS_NAMESPACE = new CssElementTypeImpl("CSS_NAMESPACE");
  IElementType CSS_STYLESHEET2 = new CssElementTypeImpl("CSS_STYLESHEET2");
  IElementType CSS_DECLARATION_BLOCK2 = new CssElementTypeImpl("CSS_DECLARATION_BLOCK2");

  /**
   * A reparseable lazy type, so a stylesheet node whose text changes can be reparsed by itself.
   * parseContents returns the first child of the parser's result, handing back the content under
   * the parser's outer root rather than that root.
   */
  ILazyParseableElementType CSS_STYLESHEET = new IReparseableElementType("CSS_STYLESHEET",
                                                                         Language.findInstance(CSSLanguage.class)) {
    public ASTNode parseContents(final ASTNode chameleon) {
      final CharSequence chars = chameleon.getChars();

      // The manager is taken from the chameleon's parent PSI, so the chameleon must already be
      // attached to a tree when it is parsed.
      final PsiManager manager = chameleon.getTreeParent().getPsi().getManager();
      final CssParser cssParser = new CssParser(new ParsingContext(SharedImplUtil.findCharTableByTree(chameleon)),
                                                SharedImplUtil.getManagerByTree(chameleon),
                                                ((ParserDefinition)LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage()))
                                                  .createLexer(manager
                                                                 .getProject()),
                                                chars, 0, chars.length());
      return cssParser.parse().getFirstChildNode();
    }

    // Returning true accepts any text, so reparsing of this node is never refused here.
    public boolean isParsable(final CharSequence buffer, Project project) {
      return true;
    }
  };

  /**
   * parseContents either keeps namespaced XML attribute text as one XML leaf or parses the text as
   * inline CSS. getErrorsCount decides whether edited text can replace the block by reparsing just
   * this node.
   */
  ILazyParseableElementType CSS_DECLARATION_BLOCK = new IErrorCounterReparseableElementType("CSS_DECLARATION_BLOCK",
                                                                                            Language.findInstance(CSSLanguage.class)) {
    public ASTNode parseContents(final ASTNode chameleon) {
      final ASTNode treeParent = chameleon.getTreeParent();
      final CharSequence chars = chameleon.getChars();
      final CharTable chartable = SharedImplUtil.findCharTableByTree(chameleon);

      final PsiManager manager = chameleon.getTreeParent().getPsi().getManager();
      // If the block sits in an XML attribute value whose enclosing tag has a non-empty namespace
      // prefix, the text is not parsed as CSS. It becomes a single XML_ATTRIBUTE_VALUE_TOKEN leaf
      // holding the same characters. A tag without a prefix, or a value with no enclosing tag,
      // takes the CSS path below.
      if (treeParent instanceof XmlAttributeValue) {
        final XmlTag tag = PsiTreeUtil.getParentOfType(treeParent.getPsi(), XmlTag.class);
        if (tag != null) {
          final String nsPrefix = tag.getNamespacePrefix();
          if (nsPrefix.length() > 0) {
            return Factory.createSingleLeafElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, chars, chartable, manager);
          }
        }
      }

      final CssParser cssParser = new CssParser(new ParsingContext(chartable),
                                                SharedImplUtil.getManagerByTree(chameleon),
                                                ((ParserDefinition)LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage()))
                                                  .createLexer(manager.getProject()),
                                                chars, 0, chars.length());
      // The inline tree is added under a DummyHolder built with the same manager and char table,
      // so it has a parent before its first child is handed back as the block's content.
      final DummyHolder holder = DummyHolderFactory.createHolder(manager, null, chartable);
      TreeElement inline = cssParser.parseInlineCss();
      holder.getTreeElement().rawAddChildren(inline);
      return inline.getFirstChildNode();
    }

    // Counts braces left open in seq, one per unmatched '{'.
    public int getErrorsCount(final CharSequence seq, Project project) {
      final Lexer lexer = ((ParserDefinition)LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage())).createLexer(project);
      lexer.start(seq);
      // Text whose first token is not '{' gives Integer.MIN_VALUE at once.
      if (lexer.getTokenType() != CssElementTypes.CSS_LBRACE) return Integer.MIN_VALUE;
      lexer.advance();
      int balance = 1;
      // Trace "{a:1}": balance is 1 after '{' and stays 1 over a, ':' and 1. It drops to 0 at '}',
      // the lexer then ends, and 0 is returned. "{a:1" gives 1, and "{ {} }" goes 1, 2, 1, 0 and
      // gives 0.
      while (true) {
        final IElementType type = lexer.getTokenType();
        if (type == null) return balance;
        // Balance reaches 0 only at the brace closing the opening '{', so any token after that, as
        // in "{a:1} b", means the text is more than one block and gives Integer.MIN_VALUE.
        if (balance == 0) return Integer.MIN_VALUE;
        if (type == CssElementTypes.CSS_LBRACE) balance++;
        else if (type == CssElementTypes.CSS_RBRACE) balance--;

        lexer.advance();
      }
    }
  };


  /**
   * Unlike CSS_STYLESHEET, this type returns the parser's full result. It also takes the manager
   * from the chameleon's own PSI rather than from a parent.
   */
  IFileElementType CSS_FILE = new IFileElementType("CSS_FILE", Language.findInstance(CSSLanguage.class)) {
    public ASTNode parseContents(final ASTNode chameleon) {
      final CharSequence chars = chameleon.getChars();

      final PsiManager manager = chameleon.getPsi().getManager();
      final CssParser cssParser = new CssParser(new ParsingContext(SharedImplUtil.findCharTableByTree(chameleon)),
                                                SharedImplUtil.getManagerByTree(chameleon),
                                                ((ParserDefinition)LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage()))
                                                  .createLexer(manager
                                                                 .getProject()),
                                                chars, 0, chars.length());
      return cssParser.parse();
    }
  };

  /**
   * The comment and whitespace types wrapped as TokenSets, the form that TokenSet-based APIs take.
   */
  TokenSet COMMENTS = TokenSet.create(CSS_COMMENT);
  TokenSet WHITESPACES = TokenSet.create(CSS_WHITE_SPACE);
}
