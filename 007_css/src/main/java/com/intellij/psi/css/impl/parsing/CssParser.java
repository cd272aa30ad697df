/*
 * Builds a CSS syntax tree by recursive descent over a whitespace- and comment-filtering lexer: a
 * stylesheet gets an optional charset, import and namespace lists, then a ruleset list of
 * rulesets, @page, @media, @font-face and other at-rules, which descend into selectors,
 * declaration blocks, declarations and term lists. All methods share the one lexer position, turn
 * each consumed token into a leaf under the current composite node, and most of them return false
 * without consuming anything when the current token cannot start their construct. Syntax errors
 * become error nodes in the tree instead of exceptions, and a static switch can suppress them.
 * After the grammar pass, the filtered whitespace and comments are put back from the unfiltered
 * lexer. Separate entry points exist for whole stylesheets, inline style attribute text, CSS
 * nested in markup and standalone value lists.
 */
package com.intellij.psi.css.impl.parsing;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lexer.FilterLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerPosition;
import com.intellij.lexer.LexerUtil;
import com.intellij.psi.PsiManager;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;
import com.intellij.psi.impl.source.DummyHolderFactory;
import com.intellij.psi.impl.source.ParsingContext;
import com.intellij.psi.impl.source.parsing.DefaultWhiteSpaceTokenProcessorImpl;
import com.intellij.psi.impl.source.parsing.MissingTokenInserter;
import com.intellij.psi.impl.source.parsing.TokenProcessor;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.Factory;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.CharTable;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

import static com.intellij.psi.css.impl.CssElementTypes.*;

/**
 * Holds one lexer position and a mode flag, so an instance serves a single parse at a time.
 */
public class CssParser {
  /**
   * Short aliases for the token types the grammar tests; some checks use the CSS_ constant
   * directly, which is the same object.
   */
  private static final IElementType IDENT = CSS_IDENT;
  private static final IElementType COMMA = CSS_COMMA;
  private static final IElementType PERIOD = CSS_PERIOD;
  private static final IElementType HASH = CSS_HASH;
  private static final IElementType COLON = CSS_COLON;
  private static final IElementType NUMBER = CSS_NUMBER;
  private static final IElementType MINUS = CSS_MINUS;
  private static final IElementType STRING_TOKEN = CSS_STRING_TOKEN;
  private static final IElementType URI_START = CSS_URI_START;
  private static final IElementType LBRACE = CSS_LBRACE;
  private static final IElementType RBRACE = CSS_RBRACE;
  private static final IElementType WHITE_SPACE = CSS_WHITE_SPACE;
  private static final IElementType LBRACKET = CSS_LBRACKET;
  private static final IElementType TILDA = CSS_TILDA;
  private static final IElementType SEMICOLON = CSS_SEMICOLON;
  private static final IElementType IMPORT_SYM = CSS_IMPORT_SYM;
  protected static final IElementType IMPORTANT = CSS_IMPORTANT;
  private static final IElementType FUNCTION_TOKEN = CSS_FUNCTION_TOKEN;
  private static final IElementType RPAREN = CSS_RPAREN;
  private static final IElementType PLUS = CSS_PLUS;
  private static final IElementType ASTERISK = CSS_ASTERISK;

  /**
   * Localized "an identifier" text, resolved once when the class loads and used inside "expected"
   * messages.
   */
  private static final String IDENTIFIER = CssBundle.message("an.identifier");

  /**
   * Filtered view of the input: tokens in getWhitespacesAndComments() are skipped, so the grammar
   * code does not see them; myOriginalLexer is kept so they can be reinserted later.
   */
  protected final Lexer myLexer;
  private final ParsingContext myParsingContext;

  /**
   * Bounds of the parsed range; the whitespace insertion pass rescans exactly this range.
   */
  private final int myStartOffset;
  private final int myEndOffset;
  private final Lexer myOriginalLexer;
  private final PsiManager myManager;

  /**
   * True only while parseInlineCss() runs; switches declaration blocks to a mode where braces are
   * optional and the ruleset list does not treat bare blocks as declaration blocks.
   */
  private boolean parseInlineCss;

  /**
   * Static, so one setting is shared by every parser instance; when false, createErrorElement adds
   * nothing and returns null, and each caller has to cope with that null.
   */
  private static boolean doSyntaxErrorReporting = true;

  /**
   * Starts the filter lexer immediately over [startOffset, endOffset), so the first token is
   * current before any parse method is called.
   */
  public CssParser(ParsingContext context, PsiManager managerByTree, final Lexer lexer, CharSequence buffer, int startOffset, int endOffset) {
    myManager = managerByTree;
    myParsingContext = context;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    myLexer = new FilterLexer(lexer, new FilterLexer.SetFilter(getWhitespacesAndComments()));
    myLexer.start(buffer, startOffset, endOffset);
    myOriginalLexer = lexer;
  }

  /**
   * Default set of token types hidden from the grammar and later restored by the whitespace
   * processor.
   */
  protected static final TokenSet WHITE_SPACE_OR_COMMENT_BIT_SET = TokenSet.create(new IElementType[]{WHITE_SPACE, CSS_COMMENT});

  /**
   * Subclasses may change the filtered set; it is read once, in the constructor.
   */
  protected TokenSet getWhitespacesAndComments() {
    return WHITE_SPACE_OR_COMMENT_BIT_SET;
  }

  @Nullable
  public IElementType getTokenType() {
    // Null means the lexer has reached the end of the range.
    return myLexer.getTokenType();
  }

  /**
   * The basic consume step: leaf for the current token, attached to parent, then advance. Code
   * that advances the lexer directly for lookahead restores the saved position afterwards, so
   * every token reaches the tree through this method or leaf().
   */
  public void addToken(CompositeElement parent) {
    TreeElement element = leaf(myLexer, myParsingContext.getCharTable());
    parent.rawAddChildren(element);
    myLexer.advance();    
  }

  private static TreeElement leaf(Lexer l, CharTable table) {
    IElementType type = l.getTokenType();
    // Callers must not call this at end of input, where the token type is null.
    assert type != null : "unknown type of token: "+l.getTokenText();
    // Token text is interned through the parsing context's char table before the leaf is built.
    return ASTFactory.leaf(type, table.intern(l.getTokenText()));
  }

  /**
   * The skip call here is what lets most grammar steps ignore spacing after a consumed token.
   */
  public void addTokenAndSkipWhitespace(CompositeElement parent) {
    addToken(parent);
    skipWhitespace(parent);
  }

  protected void skipWhitespace(CompositeElement parent) {
    while (getTokenType() == WHITE_SPACE) {
      addToken(parent);
    }
  }

  /**
   * Makes a lazy-parseable node with no text and fills its children directly; a null parent leaves
   * the node detached, as the inline entry point needs.
   */
  private static CompositeElement createEmptyLazy(ILazyParseableElementType type, CompositeElement parent) {
    CompositeElement element = ASTFactory.lazy(type, null);
    if (parent != null) {
      parent.rawAddChildren(element);
    }
    return element;
  }

  /**
   * Public so extension parsers can build nodes; a null parent leaves the node detached.
   */
  public static CompositeElement createCompositeElement(IElementType type, CompositeElement parent) {
    CompositeElement element = ASTFactory.composite(type);
    if (parent != null) {
      parent.rawAddChildren(element);
    }
    return element;
  }

  /**
   * A simple selector starts with an element name, '*', or a bad character, the last so that
   * half-typed input still forms a selector node.
   */
  private boolean isSimpleSelectorStart() {
    IElementType type = getTokenType();
    return
      type == IDENT ||
      type == CSS_ASTERISK ||
      type == CSS_BAD_CHARACTER;
  }


  /**
   * A ruleset starts with a simple-selector start, a suffix start ('.', '#', ':', '[') or '|' for
   * a selector such as |h1.
   */
  protected boolean isRulesetStart() {
    final IElementType type = getTokenType();
    return
      isSimpleSelectorStart() || type == PERIOD || type == HASH || type == COLON || type == LBRACKET ||
      type == CSS_PIPE;
  }

  /**
   * Besides end of input, an XHTML end-tag start stops parsing, which ends CSS embedded in markup
   * at its closing tag.
   */
  public boolean isDone() {
    final IElementType tokenType = getTokenType();
    return tokenType == null || tokenType == XHTML_END_TAG_START;
  }

  @Nullable
  protected static CompositeElement createErrorElement(CompositeElement parent, String message) {
    // With reporting off nothing is added and null is returned; callers that want to nest tokens
    // inside the error fall back to the parent.
    if (!doSyntaxErrorReporting) return null;
    CompositeElement errorElement = Factory.createErrorElement(message);
    parent.rawAddChildren(errorElement);
    return errorElement;
  }

  /**
   * Either consumes the expected token or records "expected <message>" without consuming anything,
   * so the caller carries on at the same token.
   */
  protected void addTokenOrError(CompositeElement parent, IElementType expectedTokenType, String message, boolean skipWhitespace) {
    if (getTokenType() == expectedTokenType) {
      addToken(parent);
      if (skipWhitespace)
        skipWhitespace(parent);
    } else {
      // The message argument is inserted into the localized "expected" template, e.g. "';'" or the
      // identifier text.
      createErrorElement(parent, CssBundle.message("expected", message));      
    }
  }
  
  private void addSemicolonOrError(CompositeElement parent) {
    addTokenOrError(parent, SEMICOLON, "';'", true);
  }

  protected void addIdentOrError(CompositeElement parent, boolean skipWhitespace) {
    addTokenOrError(parent, IDENT, IDENTIFIER, skipWhitespace);
  }
  
  private void addRParenOrError(CompositeElement parent) {
    addTokenOrError(parent, RPAREN, "')'", true);
  }


  /**
   * Whole-stylesheet entry point: grammar pass first, then whitespace and comments are reinserted
   * into the finished tree.
   */
  public TreeElement parse() {
    TreeElement result = parseFileText();
    insertWhiteSpaces(result);
    return result;
  }

  private void insertWhiteSpaces(ASTNode result) {
    // Rescans the unfiltered lexer over the same range and lets the processor decide which of its
    // tokens to insert into the gaps of the tree.
    new MissingTokenInserter((CompositeElement)result, myOriginalLexer, myStartOffset, myEndOffset, -1, getWhiteSpaceAndCommentsProcessor(), myParsingContext).invoke();
  }

  protected TokenProcessor getWhiteSpaceAndCommentsProcessor() {
    return WhiteSpaceAndCommentsProcessor.INSTANCE;
  }

  /**
   * Entry point for CSS nested in markup; unlike parse() it runs no whitespace insertion.
   */
  public void parseInsideXhtml(CompositeElement parent) {
    parent.rawAddChildren(parseFileText());    
  }

  /**
   * Consumes '<!--', '-->' and whitespace tokens until something else appears, but stops in front
   * of a '-->' that follows a '<!--' seen in the same call: "<!-- -->" consumes "<!--" and stops
   * at "-->", while a lone "-->" is consumed.
   */
  protected void skipSgmlCommentDelimiters(CompositeElement parent) {
    boolean seenCDO = false;
    while (true) {
      IElementType type = getTokenType();
      if (type == CSS_CDO || type == CSS_CDC || type == WHITE_SPACE) {
        if (type == CSS_CDO) {
          seenCDO = true;
        } else if (type == CSS_CDC) {
          if (seenCDO) {
            return;
          }
        }
        addToken(parent);
      }
      else {
        return;
      }
    }
  }

  private CompositeElement parseFileText() {
    // A dummy holder file gives the stylesheet a file root while it is being built.
    FileElement holderElement = DummyHolderFactory.createHolder(myManager, null, myParsingContext.getCharTable()).getTreeElement();
    CompositeElement stylesheet = ASTFactory.lazy(CSS_STYLESHEET, null);
    holderElement.rawAddChildren(stylesheet);

    // Order follows the CSS grammar: charset, leading comment delimiters, imports, namespaces,
    // then everything else; an @import found later is handled by parseBadAtRule.
    parseCharset(stylesheet);
    // Ignore CDO token at the very beginning of the CSS file
    skipSgmlCommentDelimiters(stylesheet);
    parseImportList(stylesheet);
    parseNamespaceList(stylesheet);
    parseRulesetList(stylesheet);

    return stylesheet;
  }

  /**
   * Loops until end of input, trying each construct in turn; a token nothing accepts is consumed
   * as a stray child, so each pass moves forward.
   */
  protected void parseRulesetList(CompositeElement parent) {
    CompositeElement rulesetList = createCompositeElement(CSS_RULESET_LIST, parent);

    while (true) {
      // A bare {...} block is taken as a declaration block only in stylesheet mode; inline mode
      // never reaches this list.
      if (!parseStylesheetItem(rulesetList) &&
          !parseMedia(rulesetList) &&
          !parseFontFace(rulesetList) &&
          !(!parseInlineCss && parseDeclarationBlock(rulesetList))) {
        if (isDone()) {
          // A '-->' left as the list's last child by skipSgmlCommentDelimiters is moved up from
          // the ruleset list to the stylesheet node.
          TreeElement lastChild = rulesetList.getLastChildNode();
          if (lastChild != null && lastChild.getElementType() == CSS_CDC) {
            lastChild.rawRemove();
            parent.rawAddChildren(lastChild);
          }
          break;
        }
        else if (getTokenType() != CSS_CDC) {
          // A stray '}' is wrapped in an "expected '{'" error, or added plainly when reporting is
          // off and the error node is null.
          if (!parseInlineCss && getTokenType() == RBRACE) {
            CompositeElement errorElement = createErrorElement(rulesetList, CssBundle.message("expected", "'{'"));
            addToken(errorElement != null ? errorElement : rulesetList);
          } else {
            addToken(rulesetList);
          }
        }
      }
      
      skipSgmlCommentDelimiters(rulesetList);
    }
  }

  private void parseCharset(CompositeElement parent) {
    if (getTokenType() != CSS_CHARSET_SYM) return;

    CompositeElement charset = createCompositeElement(CSS_CHARSET, parent);
    addTokenAndSkipWhitespace(charset);
    parseString(charset);

    addSemicolonOrError(charset);
  }

  private boolean parseBadAtRule(CompositeElement parent) {
    final IElementType tokenType = getTokenType();
    if (tokenType == CSS_IMPORT_SYM) {
      parseImport(parent);
      return true;
    }
    if (tokenType != CSS_ATKEYWORD) return false;

    // substring(1) drops the '@', so "@supports" is offered to extensions as "supports".
    String ruleName = LexerUtil.getTokenText(myLexer).toString().substring(1);
    // The first extension that reports success owns the rule; later ones are not asked.
    for (CssParserExtension extension : CssParserExtension.EP_NAME.getExtensions()) {
      if (extension.parseAtRule(ruleName, this, parent)) return true;
    }

    CompositeElement badAtRule = createCompositeElement(CSS_BAD_AT_RULE, parent);
    addToken(badAtRule);
    // Consumes tokens up to and including a {...} block or a ';'; end of input ends the rule with
    // what has been gathered.
    while (true) {
      if (isDone()) {
        return true;
      }
      if (parseBlock(badAtRule)) break;
      if (getTokenType() == SEMICOLON) {
        addTokenAndSkipWhitespace(badAtRule);
        break;
      }
      addToken(badAtRule);
    }
    return true;
  }

  /**
   * Generic brace matching for unknown at-rules: "{ a { b } c }" makes the inner braces a nested
   * block and stops after the matching '}'.
   */
  private boolean parseBlock(CompositeElement parent) {
    if (getTokenType() != LBRACE) return false;
    CompositeElement block = createCompositeElement(CSS_BLOCK, parent);
    addToken(block);
    while (!isDone()) {
      if (getTokenType() == RBRACE) {
        addTokenAndSkipWhitespace(block);
        break;
      }
      if (parseBlock(block)) continue;
      addToken(block);
    }
    return true;
  }

  protected boolean parseFontFace(CompositeElement parent) {
    if (getTokenType() != CSS_FONTFACE_SYM) return false;

    CompositeElement fontFace = createCompositeElement(CSS_FONTFACE, parent);
    addTokenAndSkipWhitespace(fontFace);
    parseDeclarationBlock(fontFace);

    return true;
  }

  private void parseImportList(CompositeElement parent) {
    if (getTokenType() != IMPORT_SYM) return;

    CompositeElement importList = createCompositeElement(CSS_IMPORT_LIST, parent);
    while ( parseImport(importList) ) {
      skipSgmlCommentDelimiters(importList);
    }
  }

  private void parseNamespaceList(CompositeElement parent) {
    if (getTokenType() != CSS_NAMESPACE_SYM) return;

    CompositeElement importList = createCompositeElement(CSS_NAMESPACE_LIST, parent);
    while ( parseNamespace(importList) ) {
      skipSgmlCommentDelimiters(importList);
    }
  }

  private boolean parseNamespace(CompositeElement parent) {
    if (getTokenType() != CSS_NAMESPACE_SYM) return false;

    CompositeElement namespace = createCompositeElement(CSS_NAMESPACE, parent);
    addTokenAndSkipWhitespace(namespace);

    if (getTokenType() == IDENT) {
      addIdentOrError(namespace, true);
    }

    if (!parseUriOrString(namespace)) {
      createErrorElement(namespace, CssBundle.message("expected.a.uri.or.a.string"));
    }

    addSemicolonOrError(namespace);
    skipWhitespace(namespace);
    return true;
  }

  /**
   * url(...) is tried before a plain string.
   */
  private boolean parseUriOrString(CompositeElement parent) {
    return parseUri(parent) || parseString(parent);
  }

  private boolean parseString(CompositeElement parent) {
    if (getTokenType() != STRING_TOKEN) return false;

    CompositeElement string = createCompositeElement(CSS_STRING, parent);
    addTokenAndSkipWhitespace(string);
    return true;
  }

  private boolean parseImport(CompositeElement parent) {
    if (getTokenType() != IMPORT_SYM) return false;

    CompositeElement anImport = createCompositeElement(CSS_IMPORT, parent);
    addTokenAndSkipWhitespace(anImport);

    if (!parseUriOrString(anImport)) {
      createErrorElement(anImport, CssBundle.message("expected.a.uri.or.a.string"));
    }

    parseMediumList(anImport);
    addSemicolonOrError(anImport);
    skipWhitespace(anImport);
    return true;
  }

  protected boolean parseStylesheetItem(CompositeElement parent) {
    boolean taken = true;
    if (!parseRuleset(parent)) {
      if (!parsePage(parent)) {
        if (!parseBadAtRule(parent)) {
          taken = false;
        }
      }
    }
    return taken;
  }

  private boolean parsePage(CompositeElement parent) {
    if (getTokenType() != CSS_PAGE_SYM) return false;

    CompositeElement page = createCompositeElement(CSS_PAGE, parent);
    addTokenAndSkipWhitespace(page);

    if (getTokenType() == IDENT) {
      addToken(page);      
    }

    parsePseudoPage(page);
    skipWhitespace(page);
    parseDeclarationBlock(page);
    return true;
  }

  /**
   * A ':' followed directly by an identifier, e.g. ":first", with no whitespace skipping inside.
   */
  private void parsePseudoPage(CompositeElement parent) {
    if (getTokenType() != COLON) return;

    CompositeElement pseudoPage = createCompositeElement(CSS_PSEUDO_PAGE, parent);
    addToken(pseudoPage);
    addIdentOrError(pseudoPage, false);
  }

  /**
   * Parses style attribute text: declarations go directly into one detached lazy block, braces are
   * optional, and whitespace is reinserted before returning.
   */
  public TreeElement parseInlineCss() {
    parseInlineCss = true;
    CompositeElement declarationBlock = createEmptyLazy(CSS_DECLARATION_BLOCK, null);
    parseDeclarationBlock(declarationBlock);
    insertWhiteSpaces(declarationBlock);
    parseInlineCss = false;
    return declarationBlock;
  }

  /**
   * Stylesheet mode requires '{' and creates the block under parent; inline mode uses parent
   * itself as the block and accepts an optional '{'. Returns false only when a '{' was required
   * and missing.
   */
  protected boolean parseDeclarationBlock(CompositeElement parent) {
    CompositeElement declarationBlock;

    final IElementType currentTokenType = getTokenType();
    if (!parseInlineCss) {
      if (currentTokenType != LBRACE) {
        return false;
      }
      declarationBlock = createEmptyLazy(CSS_DECLARATION_BLOCK, parent);
      addTokenAndSkipWhitespace(declarationBlock);
    } else {
      declarationBlock = parent;
      if (currentTokenType == LBRACE) {
        addTokenAndSkipWhitespace(declarationBlock);        
      }
    }


    // Each pass parses at most one declaration and then expects ';'. For "{ color: red }", after
    // "red" the token is '}', the lookahead finds '}', and the recovery loop below adds it and
    // returns.
    while (parseSingleDeclarationInBlock(parent, declarationBlock)) {
      // Saved so the lookahead below can be undone.
      LexerPosition position = myLexer.getCurrentPosition();

      if (isSemicolonRequired()) {
        if (getTokenType() != SEMICOLON) {
          if (!parseInlineCss) {
            // Stylesheet-mode lookahead after a declaration not followed by ';': if a '.', '#' or
            // '{' comes before any ';' or '}', the block is taken as never closed, "expected '}'"
            // goes on the ruleset, and the following tokens are left for the ruleset list.
            while (!isDone()) {
              IElementType tt = getTokenType();
              if (tt == WHITE_SPACE) continue;
              if (tt == PERIOD || tt == HASH || tt == SEMICOLON || tt == LBRACE || tt == RBRACE) break;
              myLexer.advance();
            }
            if (getTokenType() == HASH || getTokenType() == PERIOD || getTokenType() == LBRACE) {
              myLexer.restore(position);
              createErrorElement(parent, CssBundle.message("expected", "'}'"));
              return true;
            } else {
              myLexer.restore(position);
            }
          }     

          // Recovery: swallow tokens into the block until ';' (consumed below), '}' (closes the
          // block in stylesheet mode) or end of input (reported as a missing '}' in stylesheet
          // mode).
          while (true) {
            if (isDone()) {
              if (!parseInlineCss) {
                createErrorElement(parent, CssBundle.message("expected", "'}'"));                
              }
              return true;
            }

            final IElementType tokenType = getTokenType();
            if (!parseInlineCss && tokenType == RBRACE) {
              addTokenAndSkipWhitespace(declarationBlock);
              return true;
            }

            if (tokenType == SEMICOLON) break;
            addToken(declarationBlock);
          }

        }
        // Consumes the ';' that ended the declaration, whether it followed directly or was reached
        // by recovery.
        addTokenAndSkipWhitespace(declarationBlock);
      }
    }
    return true;
  }

  /**
   * Hook for subclasses; with the default true, each declaration must be followed by ';' or go
   * through the recovery in parseDeclarationBlock.
   */
  protected boolean isSemicolonRequired() {
    return true;
  }

  /**
   * Returns false, with the lexer where it was and "expected '}'" on parent, when the lookahead
   * finds a '{' before the declaration's end, or a '*'/'-' prefix not followed by an identifier;
   * otherwise returns true, even if no declaration started here.
   */
  protected boolean parseSingleDeclarationInBlock(CompositeElement parent, CompositeElement declarationBlock) {
    if (getTokenType() == IDENT || getTokenType() == NUMBER || getTokenType() == HASH || getTokenType() == CSS_BAD_CHARACTER) {
      if (!parseInlineCss) {
        LexerPosition position = myLexer.getCurrentPosition();
        // Parenthesis depth inside an expression(...) value, so ';' or braces within it do not end
        // the lookahead.
        int insideExpression = 0;
        while (true) {
          myLexer.advance();
          if (isDone()) break;

          IElementType tt = getTokenType();
          if (tt == WHITE_SPACE) continue;

          if (insideExpression == 0 && tt == CssElementTypes.CSS_EXPRESSION) {  // Skip filter: progid:DximageTransform.Microsoft.Alpha(Opacity:0) which contain ':'
            // Moves onto the token after the expression keyword; if it is '(', the depth starts at
            // 1 and the continue steps past that '(' without counting it again. In
            // "expression(a(b);c); x" depth goes 1, 2, 1, 0, so only the last ';' stops the scan.
            myLexer.advance();
            if (getTokenType() == CSS_LPAREN) {
              insideExpression = 1;
            }
            continue;
          }

          if (insideExpression > 0) {
            if (tt == CSS_LPAREN) {
              insideExpression++;
            } else if (tt == CSS_RPAREN) {
              insideExpression--;
            }
          }

          if (insideExpression == 0 && (tt == SEMICOLON || tt == LBRACE || tt == RBRACE)) {
            break;
          }
        }

        // A '{' reached first means this looked like a property but is really a selector such as
        // "a:hover {", so the enclosing block is treated as unclosed.
        if (getTokenType() == LBRACE) {
          myLexer.restore(position);
          createErrorElement(parent, CssBundle.message("expected", "'}'"));
          return false;
        } else {
          myLexer.restore(position);
        }
      }
      parseDeclaration(declarationBlock, false);
    }
    // Hack-prefixed names such as "*zoom"; in stylesheet mode the prefix must be followed by an
    // identifier.
    if (getTokenType() == ASTERISK || getTokenType() == CSS_MINUS) {
      if (!parseInlineCss) {
        LexerPosition position = myLexer.getCurrentPosition();
        myLexer.advance();

        if (isDone() || getTokenType() != IDENT) {
          myLexer.restore(position);
          createErrorElement(parent, CssBundle.message("expected", "'}'"));
          return false;
        }

        myLexer.restore(position);           
      }
      parseDeclaration(declarationBlock, true);
    }
    return true;
  }

  /**
   * Builds "name: terms !important?" under the declaration block.
   */
  private void parseDeclaration(CompositeElement parent, final boolean asteriskDeclaration) {
    CompositeElement declaration = createCompositeElement(CSS_DECLARATION, parent);

    if (asteriskDeclaration) {
      // The prefix token and the name token after it are both added without type checks.
      addToken(declaration);
      addTokenAndSkipWhitespace(declaration);
    } else {
      boolean error = false;
      // A number or bad character in name position gets "expected property name" but is still
      // consumed, and an identifier right after it is also taken into the name.
      if (IDENT != getTokenType() && HASH != getTokenType()) {        
        createErrorElement(declaration, CssBundle.message("expected", "property name"));
        error = true;
      }
      addToken(declaration); // ident

      if (error) {
        if (IDENT == getTokenType()) {
          addToken(declaration); // ident
        }
      }
    }

    // The declaration just created is parent's last child here; its last child is the name token,
    // checked for the filter case.
    TreeElement declarationNode = (TreeElement)parent.getLastChildNode();
    boolean filter = false;

    if (declarationNode != null && CSS_DECLARATION == declarationNode.getElementType()) {
      TreeElement decl = (TreeElement) declaration.getLastChildNode();
      if (decl != null && CSS_IDENT == decl.getElementType()) {
        String name = decl.getText();
        // "filter" itself or with one leading character, e.g. "_filter"; their values are parsed
        // non-strict, so unknown tokens get no "a term expected" errors.
        if ((name.length() == 6 || name.length() == 7) && name.endsWith("filter")) {
          filter = true;
        }
      }
    }

    // A missing ':' is reported, and the values are still parsed.
    addTokenOrError(declaration, COLON, "':'", true);

    if (filter) {
      parseFilterTermList(declaration);
    }
    else {
      parseTermList(declaration, true);
    }
    // The term list stops at the important token, so it is attached here, after the values.
    if (getTokenType() == IMPORTANT) {
      addTokenAndSkipWhitespace(declaration);
    }

  }

  /**
   * Selector list then declaration block; with no '{' following, the ruleset holds only its
   * selectors.
   */
  protected boolean parseRuleset(CompositeElement parent) {
    if (!isRulesetStart()) {
      return false;
    }

    CompositeElement ruleset = createCompositeElement(CSS_RULESET, parent);
    parseSelectorList(ruleset);
    parseDeclarationBlock(ruleset);

    return true;
  }

  protected boolean parseMedia(CompositeElement parent) {
    if (getTokenType() != CSS_MEDIA_SYM) return false;

    CompositeElement media = createCompositeElement(CSS_MEDIA, parent);
    addTokenAndSkipWhitespace(media);
    parseMediumList(media);

    addTokenOrError(media, LBRACE, "'{'", true);

    while (parseStylesheetItem(media)) {
    }

    // No whitespace skip after '}': the ruleset list's delimiter skip runs next.
    addTokenOrError(media, RBRACE, "'}'", false);
    return true;
  }

  private void parseMediumList(CompositeElement parent) {
    CompositeElement mediumList = createCompositeElement(CSS_MEDIUM_LIST, parent);
    parseMediaQuery(mediumList, false);
    while (getTokenType() == COMMA) {
      addTokenAndSkipWhitespace(mediumList);
      parseMediaQuery(mediumList, true);
    }
  }

  /**
   * Parses "[not|only] type [and expressions]" or a list starting with '('.
   */
  private void parseMediaQuery(CompositeElement parent, boolean required) {
    if (getTokenType() != IDENT && getTokenType() != CSS_LPAREN) {
      if (required) {
        createErrorElement(parent, CssBundle.message("expected", "'(' or " + IDENTIFIER));
      }
      return;
    }

    CompositeElement mediaQuery = createCompositeElement(CSS_MEDIA_QUERY, parent);
    if (getTokenType() == IDENT) {
      CharSequence s = LexerUtil.getTokenText(myLexer);
      // "not" and "only" are matched case-sensitively against the token text.
      if ("not".equals(s) || "only".equals(s)) {
        addTokenAndSkipWhitespace(mediaQuery);
      }
    }
    if (getTokenType() == IDENT) {
      addTokenAndSkipWhitespace(mediaQuery);  // media type
      if ("and".equals(LexerUtil.getTokenText(myLexer))) {
        addTokenAndSkipWhitespace(mediaQuery);
        parseMediaExpressionList(mediaQuery);
      }
    }
    else {
      if (getTokenType() == CSS_LPAREN) {
        parseMediaExpressionList(mediaQuery);
      }
    }
  }

  /**
   * Expressions joined by a connector: any identifier, or a token reading "and", is consumed as
   * the joiner and another expression is parsed.
   */
  private void parseMediaExpressionList(CompositeElement parent) {
    CompositeElement expList = createCompositeElement(CSS_MEDIA_EXPRESSION_LIST, parent);
    while (true) {
      parseMediaExpression(expList);
      if (getTokenType() == IDENT || "and".equals(LexerUtil.getTokenText(myLexer))) {
        addTokenAndSkipWhitespace(expList);
      }
      else {
        break;
      }
    }
  }

  /**
   * Parses "(feature[: value])", e.g. "(min-width: 100px)"; the value's strict term list stops at
   * ')'.
   */
  private void parseMediaExpression(CompositeElement parent) {
    CompositeElement mediaExp = createCompositeElement(CSS_MEDIA_EXPRESSION, parent);
    addTokenOrError(mediaExp, CSS_LPAREN, "'('", true);
    addIdentOrError(mediaExp, true);
    if (getTokenType() == COLON) {
      addTokenAndSkipWhitespace(mediaExp);
      parseTermList(mediaExp, true);
    }
    addTokenOrError(mediaExp, CSS_RPAREN, "')'", true);
  }

  /**
   * Comma-separated selectors; after a comma the list continues only if a selector start follows,
   * so for "a, {" the comma is consumed and the list ends.
   */
  protected void parseSelectorList(CompositeElement parent) {
    CompositeElement selectorList = createCompositeElement(CSS_SELECTOR_LIST, parent);
    do {
      parseSelector(selectorList);
      if (getTokenType() != COMMA) return;
      addTokenAndSkipWhitespace(selectorList);
    }
    while (isRulesetStart());
  }

  /**
   * Simple selectors joined by '>', '+' or '~', or placed side by side for a descendant relation.
   */
  protected void parseSelector(CompositeElement parent) {
    CompositeElement selector = createCompositeElement(CSS_SELECTOR, parent);
    while (true) {
      parseSimpleSelector(selector);

        final IElementType tokenType = getTokenType();
      if (tokenType == CSS_GT || tokenType == PLUS || tokenType == TILDA) {
        addTokenAndSkipWhitespace(selector);
      } else if (isRulesetStart()) {
      } else {
        break;
      }
    }
  }

  /**
   * Parses "[name|*|bad char] [| name] suffixes"; for "ns|div", "ns" is the prefix, then '|' and
   * "div".
   */
  private void parseSimpleSelector(CompositeElement parent) {
    CompositeElement simpleSelector = createCompositeElement(CSS_SIMPLE_SELECTOR, parent);
    boolean hasPrefix = false;

    if (isSimpleSelectorStart()) {
      addToken(simpleSelector);
      hasPrefix = true;
    }

    if (getTokenType() == CSS_PIPE) {
      addToken(simpleSelector);
      addIdentOrError(simpleSelector, true);
    }

    parseSelectorSuffixList(simpleSelector, hasPrefix);
    skipWhitespace(simpleSelector);
  }

  /**
   * Collects classes, ids, pseudos and attributes that touch each other; whitespace ends the
   * simple selector.
   */
  protected void parseSelectorSuffixList(CompositeElement parent, boolean hasPrefix) {
    CompositeElement selectorSuffixList = createCompositeElement(CSS_SELECTOR_SUFFIX_LIST, parent);

    // For "div .x" the whitespace after "div" means ".x" starts a descendant selector, so this
    // list stays empty; "div.x" goes on.
    if (hasPrefix && getTokenType() != TokenType.BAD_CHARACTER && hasWhitespaceBefore()) return;

    while (true) {
      // After a class, id or pseudo, whitespace before the next token ends this simple selector.
      if (parseClass(selectorSuffixList) || parseIdSelector(selectorSuffixList) || parsePseudo(selectorSuffixList)) {
        if (hasWhitespaceBefore()) {
          return;
        }
      }
      else if (parseAttribute(selectorSuffixList)) {
      }
      else if (getTokenType() == TokenType.BAD_CHARACTER) {
        CompositeElement element = createErrorElement(selectorSuffixList, CssBundle.message("expected", "valid token"));
        if (element != null) {
          addToken(element);
        }
        return;
      }
      else {
        return;
      }
    }
  }

  /**
   * Compares the end of the previous token the filter lexer passed with the start of the current
   * one; a gap means filtered whitespace or comments lie between them. In "a .b" "a" ends at 1 and
   * '.' starts at 2, so this returns true.
   */
  private boolean hasWhitespaceBefore() {
    return ((FilterLexer)myLexer).getPrevTokenEnd() != myLexer.getTokenStart();
  }

  /**
   * An id selector is the single HASH token, e.g. "#main".
   */
  private boolean parseIdSelector(CompositeElement parent) {
    if (getTokenType() != HASH) return false;

    CompositeElement idSelector = createCompositeElement(CSS_ID_SELECTOR, parent);
    addToken(idSelector);

    return true;
  }

  /**
   * Parses "[name op value]"; a missing ']' is reported without skipping anything.
   */
  private boolean parseAttribute(CompositeElement parent) {
    if (getTokenType() != LBRACKET) return false;

    CompositeElement attribute = createCompositeElement(CSS_ATTRIBUTE, parent);
    addTokenAndSkipWhitespace(attribute);
    addIdentOrError(attribute, true);    
    parseAttributeRSide(attribute);
    addTokenOrError(attribute, CSS_RBRACKET, "']'", false);
    return true;
  }

  /**
   * The value is a string or an identifier; with no operator the attribute is a presence test such
   * as [href].
   */
  private void parseAttributeRSide(CompositeElement parent) {
    IElementType type = getTokenType();
    if (type != CSS_EQ &&
        type != CSS_BEGINS_WITH &&
        type != CSS_ENDS_WITH &&
        type != CSS_CONTAINS &&
        type != CSS_BEGINS_WITH &&
        type != CSS_INCLUDES &&
        type != CSS_DASHMATCH) return;

    CompositeElement attributeRSide = createCompositeElement(CSS_ATTRIBUTE_RSIDE, parent);
    addTokenAndSkipWhitespace(attributeRSide);

    if (!parseString(attributeRSide)) {
      if (getTokenType() == IDENT) {
        addTokenAndSkipWhitespace(attributeRSide);
      }
      else {
        createErrorElement(attributeRSide, CssBundle.message("expected.a.string.or.an.identifier"));
      }
    }
  }

  /**
   * Names treated as pseudo-elements, plus whatever the descriptor factory reports as
   * vendor-specific.
   */
  private static boolean isPseudoElement(@NonNls final String tokenText) {
    return "before".equals(tokenText) ||
           "after".equals(tokenText) ||
           "first-letter".equals(tokenText) ||
           "first-line".equals(tokenText) ||
           "selection".equals(tokenText) ||
           "lang".equals(tokenText) ||
           CssElementDescriptorFactory.isVendorSpecificElement(tokenText);
  }

  /**
   * Parses ":" or "::" then a name or function. The colons are built with leaf() before the node
   * type is known and attached once it is chosen: "::before" makes a pseudo-element, ":hover" a
   * pseudo-class, "::foo" a pseudo-class with an error.
   */
  private boolean parsePseudo(CompositeElement parent) {
    if (getTokenType() != COLON) return false;

    TreeElement colon = leaf(myLexer, myParsingContext.getCharTable());
    myLexer.advance();

    boolean notAnElement = false;
    TreeElement secondColon = null;
    if (getTokenType() == COLON) {
      secondColon = leaf(myLexer, myParsingContext.getCharTable());
      myLexer.advance();
      // The text is read even if the current token is not an identifier, so a non-name after "::"
      // also triggers the error.
      String s = LexerUtil.getTokenText(myLexer).toString();
      if (!isPseudoElement(s)) {
        notAnElement = true;
      }
    }

    final IElementType tokenType = getTokenType();
    final String tokenText = LexerUtil.getTokenText(myLexer).toString();

    final IElementType type;
    // With a single colon an element name also gives a pseudo-element, e.g. ":after".
    if (tokenType == IDENT && isPseudoElement(tokenText)) {
      type = CSS_PSEUDO_ELEMENT;
    }
    else {
      type = CSS_PSEUDO_CLASS;
    }
    CompositeElement pseudo = createCompositeElement(type, parent);
    pseudo.rawAddChildren(colon);
    if (secondColon != null) {
      pseudo.rawAddChildren(secondColon);
    }

    if (notAnElement) {
      createErrorElement(pseudo, CssBundle.message("expected","'first-line' or 'first-letter' or 'before' or 'after'"));
    }

    if (tokenType == IDENT) {
      addToken(pseudo);
      // An identifier "lang" is followed by its parenthesized argument.
      if ("lang".equals(tokenText)) {
        parseLang(pseudo);
      }
    }
    else if (tokenType == FUNCTION_TOKEN) {
      parsePseudoFunction(pseudo);
    }
    else {
      createErrorElement(pseudo, CssBundle.message("expected", IDENTIFIER));
    }

    return true;
  }

  /**
   * Expects '(' identifier ')' with no whitespace skipping before the ')'.
   */
  private void parseLang(CompositeElement parent) {
    addTokenOrError(parent, CSS_LPAREN, "'('", false);
    addTokenOrError(parent, CSS_IDENT, CssBundle.message("an.identifier"), false);
    addRParenOrError(parent);    
  }

  /**
   * Parses ".name"; the identifier is read without whitespace skipping, so ". x" reports an error.
   */
  protected boolean parseClass(CompositeElement parent) {
    if (getTokenType() != PERIOD) return false;

    CompositeElement cssClass = createCompositeElement(CSS_CLASS, parent);
    addToken(cssClass);    
    addIdentOrError(cssClass, false);

    return true;
  }

  private static void createTermExpectedErrorElement(CompositeElement termList) {
    createErrorElement(termList, CssBundle.message("a.term.expected"));
  }

  /**
   * Filter values are parsed non-strict: unknown tokens join the list without "a term expected"
   * errors.
   */
  private CompositeElement parseFilterTermList(CompositeElement parent) {
    return parseTermList(parent, false);
  }

  /**
   * Parses standalone value text as one strict term list in a dummy holder; every remaining token
   * goes into an "unexpected token" error, then whitespace is reinserted.
   */
  public CompositeElement parseTermList() {
    CompositeElement compositeElement = parseTermList(DummyHolderFactory.createHolder(myManager, null, myParsingContext.getCharTable()).getTreeElement(), true);
    if (getTokenType() != null) {
      CompositeElement errorElement = createErrorElement(compositeElement, CssBundle.message("unexpected.token"));
      // with error reporting off the remaining tokens go into the term list itself
      if (errorElement == null) errorElement = compositeElement;
      while (getTokenType() != null) {
        addToken(errorElement);
      }
    }
    insertWhiteSpaces(compositeElement);
    return compositeElement;
  }

  protected CompositeElement parseTermList(CompositeElement parent, boolean strict) {
    return parseTermList(parent, strict, false);
  }

  /**
   * Terms separated by ',', '/' or just placed side by side, e.g. "1px solid red"; stops at end,
   * ';', '}', the important token or ')'. In strict mode every other token gets "a term expected"
   * before being consumed.
   */
  private CompositeElement parseTermList(CompositeElement parent, boolean strict, boolean nameValuePairSyntax) {
    CompositeElement termList = createCompositeElement(CSS_TERM_LIST, parent);
    boolean taken = parseTerm(termList, strict, nameValuePairSyntax);
    if (!taken) createTermExpectedErrorElement(termList);
    while (true) {
      IElementType type = getTokenType();
      if (type == COMMA || type == CSS_SLASH) {
        addTokenAndSkipWhitespace(termList);
      }

      // In name-value mode, used for Embed(...) arguments, "key = value" pairs are allowed.
      if (parseTerm(termList, strict, nameValuePairSyntax)) continue;

      type = getTokenType();
      if (isDone() || type == SEMICOLON || type == RBRACE || type == IMPORTANT) break;
      if (type == RPAREN) break;

      if (strict) createTermExpectedErrorElement(termList);
      addToken(termList);
    }
    return termList;
  }

  /**
   * Returns null without consuming when the token cannot start a term; otherwise a term node is
   * created and returned.
   */
  @Nullable
  protected CompositeElement _parseTerm(CompositeElement parent, boolean strict, boolean nameValuePairSyntax) {
    IElementType tokenType = getTokenType();
    if (tokenType != IDENT &&
        tokenType != HASH &&
        tokenType != NUMBER &&
        tokenType != MINUS &&
        tokenType != PLUS &&
        tokenType != STRING_TOKEN &&
        tokenType != URI_START &&
        tokenType != FUNCTION_TOKEN &&
        tokenType != CSS_EXPRESSION) return null;

    CompositeElement term = createCompositeElement(CSS_TERM, parent);

    int minusOrPlusEndOffset = -1;
    // The sign stays inside the term; its end offset lets parseNumberTerm check whether sign and
    // number touch.
    if (tokenType == MINUS || tokenType == PLUS) {
      minusOrPlusEndOffset = myLexer.getTokenEnd();
      addToken(term);
    }

    tokenType = getTokenType();
    if (tokenType == IDENT || tokenType == HASH) {
      addTokenAndSkipWhitespace(term);
      if (nameValuePairSyntax) {
        if (getTokenType() == CSS_EQ) {
          addTokenAndSkipWhitespace(term);
          // In "name = value" the value becomes a sibling term under parent, not a child of this
          // term.
          parseTerm(parent, strict);
        }
      }
    } else if (
        !parseUri(term) &&
        !parseNumberTerm(term, minusOrPlusEndOffset) &&
        !parseString(term) &&
        !parseFunction(term, strict) &&
        !  parseExpression(term)
    ) {
      // E.g. a '-' followed by ',': the comma is consumed inside the term with an "unexpected
      // token" error.
      if (tokenType != null) {
        createErrorElement(term, CssBundle.message("unexpected.token"));
        addToken(term);
      }
    }

    return term;
  }

  private boolean parseTerm(CompositeElement parent, boolean strict) {
    return parseTerm(parent, strict, false);
  }

  private boolean parseTerm(CompositeElement parent, boolean strict, boolean nameValuePairSyntax) {
    return _parseTerm(parent, strict, nameValuePairSyntax) != null;
  }

  /**
   * An expression(...) value: the keyword token, then the raw body.
   */
  private boolean parseExpression(CompositeElement parent) {
    if (getTokenType() != CSS_EXPRESSION) return false;

    CompositeElement expression = createCompositeElement(CSS_EXPRESSION, parent);
    addTokenAndSkipWhitespace(expression);
    parseExpressionTokenList(expression);
    return true;
  }

  /**
   * Operator-like tokens taken as they are inside expression().
   */
  private static boolean isCssExpressionType(IElementType type) {
    return type == CSS_COLON ||
           type == CSS_EQ    ||
           type == CSS_GT    ||
           type == CSS_MINUS ||
           type == CSS_PLUS  ||
           type == CSS_PERIOD ||
           type == CSS_SLASH ||
           type == CSS_BAD_CHARACTER ||
           type == CSS_FUNCTION_TOKEN;
  }

  /**
   * Scans an expression body counting parentheses; "(1 + (2))" goes to depth 1, 2, back to 1 and
   * stops at depth 0. End of input stops it, and so do ';' or '}' until a function token has been
   * seen; open parentheses left at that point are reported as a missing ')'.
   */
  private void parseExpressionTokenList(CompositeElement parent) {
    int openParen = 0;
    boolean afterFunction = false;
    while (true) {
      IElementType type = getTokenType();
      if (isCssExpressionType(type)) {
        addTokenAndSkipWhitespace(parent);
        if (type == CSS_FUNCTION_TOKEN) {
          afterFunction = true;
        }
      }
      else if (parseTerm(parent, false, false)) {
      }
      else {
        type = getTokenType();
        if (type == CSS_LPAREN) {
          ++openParen;
          addToken(parent); 
        } else if (type == CSS_RPAREN) {
          --openParen;
          addToken(parent);
          if (openParen != 0) {
            continue;
          }
          break;
        } else if (isDone() || ((type == SEMICOLON || type == RBRACE) && !afterFunction)) {
          if (openParen > 0) {
            addRParenOrError(parent);
          }
          break;
        } else {
          addToken(parent);
        }
      }
    }
  }

  /**
   * Parses "name( args )"; the argument list parses terms until ')' and then the ')' is required.
   */
  private boolean parseFunction(CompositeElement parent, boolean strict) {
    if (getTokenType() != FUNCTION_TOKEN) return false;

    CompositeElement function = createCompositeElement(CSS_FUNCTION, parent);
    String s = LexerUtil.getTokenText(myLexer).toString();

    // The function-name token and the token after it are added without checks.
    addToken(function);
    addTokenAndSkipWhitespace(function);
    // Name-value argument syntax applies when the function token's text equals "Embed" in any
    // case.
    parseTermList(function, strict, "Embed".equalsIgnoreCase(s));
    addRParenOrError(function);
    return true;
  }

  /**
   * Same shape for pseudo-class function arguments, parsed as pseudo terms.
   */
  private boolean parsePseudoFunction(CompositeElement parent) {
    if (getTokenType() != FUNCTION_TOKEN) return false;

    CompositeElement function = createCompositeElement(CSS_FUNCTION, parent);
    addToken(function);
    addTokenAndSkipWhitespace(function);
    parsePseudoTermList(function);
    addRParenOrError(function);

    return true;
  }

  /**
   * Parses an an+b form that starts with a number, a sign, or the identifier "n". Consumed tokens
   * stay in the node either way; the result is true only if ')' follows. For "2 3", after 2 the
   * flag is set, so 3 gets "'+' or '-' expected".
   */
  private boolean parsePseudoExpression(CompositeElement parent) {
    if (getTokenType() != IDENT && NUMBER != getTokenType() && PLUS != getTokenType() && MINUS != getTokenType()) return false;

    if (IDENT == getTokenType() && !LexerUtil.getTokenText(myLexer).toString().equalsIgnoreCase("n")) {
      return false;
    }

    CompositeElement expression = createCompositeElement(CSS_EXPRESSION, parent);

    boolean op = false;

    while (true) {
      final IElementType tokenType = getTokenType();
      if (WHITE_SPACE == tokenType || MINUS == tokenType || PLUS == tokenType || NUMBER == tokenType || IDENT == tokenType) {
        if (MINUS == tokenType || PLUS == tokenType) {
          addTokenAndSkipWhitespace(expression);

          if (NUMBER == getTokenType()) {
            addTokenAndSkipWhitespace(expression);
          }

          if (IDENT == getTokenType()) {
            addTokenAndSkipWhitespace(expression);
          }

          op = true;
        }
        else if (NUMBER == tokenType) {
          if (op) {
            createErrorElement(expression, "'+' or '-' expected");
          }

          addTokenAndSkipWhitespace(expression);

          if (IDENT == getTokenType()) {
            addTokenAndSkipWhitespace(expression);
          }

          op = true;
        }
        else if (IDENT == getTokenType()) {
          if (op) {
            createErrorElement(expression, "'+' or '-' expected");
          }
          addTokenAndSkipWhitespace(expression);
        }
      }
      else {
        break;
      }
    }

    // Only a closing ')' counts as a complete expression.
    return RPAREN == getTokenType();
  }

  /**
   * An argument term: an an+b expression, an identifier or hash with an optional [attr], or an
   * attribute, pseudo or class. Returns false without consuming only when none of the start tokens
   * match.
   */
  private boolean parsePseudoTerm(CompositeElement parent) {
    IElementType tokenType = getTokenType();

    if (tokenType != IDENT && tokenType != HASH && tokenType != PERIOD && tokenType != COLON && tokenType != LBRACKET &&
        tokenType != NUMBER && tokenType != PLUS && tokenType != MINUS) {
      return false;
    }

    CompositeElement term = createCompositeElement(CSS_TERM, parent);
    tokenType = getTokenType();

    if (parsePseudoExpression(term)) {
      return true;
    }


    if (tokenType == IDENT || tokenType == HASH) {
      addTokenAndSkipWhitespace(term);
      parseAttribute(term);
    } else if (
      !parseAttribute(term) &&
      !parsePseudo(term) &&
      !  parseClass(term)
    ) {
      if (tokenType != null) {
        createErrorElement(term, CssBundle.message("unexpected.token"));
        addToken(term);
      }
    }

    return true;
  }

  /**
   * Comma-separated pseudo terms; always strict, so each unusable token gets "a term expected"
   * before being consumed.
   */
  private CompositeElement parsePseudoTermList(CompositeElement parent) {
    CompositeElement termList = createCompositeElement(CSS_TERM_LIST, parent);
    boolean taken = parsePseudoTerm(termList);
    if (!taken) createTermExpectedErrorElement(termList);
    while (true) {
      IElementType type = getTokenType();
      if (type == COMMA) {
        addTokenAndSkipWhitespace(termList);
      }

      if (parsePseudoTerm(termList)) continue;

      type = getTokenType();
      if (isDone() || type == SEMICOLON || type == RBRACE || type == IMPORTANT) break;
      if (type == RPAREN) break;

      createTermExpectedErrorElement(termList);
      addToken(termList);
    }
    return termList;

  }

  /**
   * A resource expression inside url(): a URL token starting with "#{", an optional string, then
   * an optional URL token ending with "}".
   */
  private boolean parseJsfResource(CompositeElement parent) {
    if (getTokenType() != CSS_URL) return false;
    String tokenText = myLexer.getTokenText();
    if (tokenText != null && tokenText.startsWith("#{")) {
      addToken(parent);

      if (getTokenType() != STRING_TOKEN) return true;
      addToken(parent);
      if (getTokenType() == CSS_URL) { // For embedded/outdated resources e.g. #{resource['lib:tmp.gif/1.1']}
        tokenText = myLexer.getTokenText();
        if (tokenText != null && tokenText.endsWith("}")) {
          addToken(parent);
        }
      }
      return true;
    }

    return false;
  }

  /**
   * Parses url(...): the start token, '(' and then a string, a resource expression or a raw URL
   * token, and ')'.
   */
  private boolean parseUri(CompositeElement parent) {
    if (getTokenType() != URI_START) return false;

    CompositeElement uri = createCompositeElement(CSS_URI, parent);
    addToken(uri);

    addTokenOrError(uri, CSS_LPAREN, "'('", false);

    if (!parseString(uri) && !parseJsfResource(uri)) {
      if (getTokenType() == CSS_URL) {
        addToken(uri);        
      }
      else {
        createErrorElement(uri, CssBundle.message("expected.a.string.or.a.url"));
      }
    }

    addRParenOrError(uri);
    skipWhitespace(uri);

    return true;
  }

  /**
   * A number with an optional unit: an identifier or '%' is attached only when it touches the
   * number, so "10px" is one number term and in "10 px" "px" is left for the next term.
   */
  private boolean parseNumberTerm(CompositeElement parent, int minusPlusEndOffset) {
    if (getTokenType() != NUMBER) return false;

    // For a sign separated from the number, as in "- 5", this returns true without consuming the
    // number, so the term holds only the sign and 5 becomes the next term.
    if (minusPlusEndOffset != -1 && minusPlusEndOffset != myLexer.getTokenStart()) return true;

    CompositeElement numberTerm = createCompositeElement(CSS_NUMBER_TERM, parent);
    int numberEnd = myLexer.getTokenEnd();
    addToken(numberTerm);

    IElementType tokenType = getTokenType();
    int identStart = myLexer.getTokenStart();
    if (tokenType == IDENT ||
        tokenType == CSS_PERCENT) {
      if (numberEnd == identStart) {
        addToken(numberTerm);
      }
    }
    skipWhitespace(numberTerm);

    return true;
  }


  /**
   * Token processor used by MissingTokenInserter to decide which unfiltered tokens to insert into
   * the tree.
   */
  public static final class WhiteSpaceAndCommentsProcessor extends DefaultWhiteSpaceTokenProcessorImpl {
    public static final TokenProcessor INSTANCE = new WhiteSpaceAndCommentsProcessor();

    private WhiteSpaceAndCommentsProcessor() {
    }

    protected boolean isInSet(IElementType type) {
      return WHITE_SPACE_OR_COMMENT_BIT_SET.contains(type);
    }

    /**
     * Accepts exactly the types in the static set; null and the platform bad-character type are
     * rejected.
     */
    public boolean isTokenValid(IElementType tokenType) {
      return !(tokenType == null || !WHITE_SPACE_OR_COMMENT_BIT_SET.contains(tokenType)) && tokenType != TokenType.BAD_CHARACTER;
    }
  }

  public static boolean isDoSyntaxErrorReporting() {
    return doSyntaxErrorReporting;
  }

  /**
   * Writes the static flag read by createErrorElement in every parser instance.
   */
  public static void setDoSyntaxErrorReporting(boolean doSyntaxErrorReporting) {
    CssParser.doSyntaxErrorReporting = doSyntaxErrorReporting;
  }
}
