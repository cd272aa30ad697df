/*
 * Builds a CSS syntax tree by recursive descent over a lexer that skips whitespace and comment
 * tokens, then puts those tokens back from the unfiltered lexer with MissingTokenInserter. parse()
 * drives a whole stylesheet in a fixed order: charset, SGML comment delimiters, imports,
 * namespaces, then a ruleset list. parseInlineCss() and parseTermList() parse a lone declaration
 * block or value instead. All parse methods share one lexer position: each appends leaves and
 * composites to the parent it is given and leaves the lexer on the first token it did not take,
 * and lookahead scans restore the position they saved. Syntax errors become error elements in the
 * tree rather than exceptions, unless the static reporting switch is off, and protected hooks let
 * subclasses add at-rules, URI content, semicolon rules and the skipped token set.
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

/**
 * The constructor starts the lexer over the buffer range, so each public entry point parses from
 * wherever an earlier call left that lexer.
 */
public class CssParser {
  private static final IElementType IDENT = CssElementTypes.CSS_IDENT;
  private static final IElementType COMMA = CssElementTypes.CSS_COMMA;
  private static final IElementType PERIOD = CssElementTypes.CSS_PERIOD;
  private static final IElementType HASH = CssElementTypes.CSS_HASH;
  private static final IElementType COLON = CssElementTypes.CSS_COLON;
  private static final IElementType NUMBER = CssElementTypes.CSS_NUMBER;
  private static final IElementType MINUS = CssElementTypes.CSS_MINUS;
  private static final IElementType STRING_TOKEN = CssElementTypes.CSS_STRING_TOKEN;
  private static final IElementType URI_START = CssElementTypes.CSS_URI_START;
  private static final IElementType LBRACE = CssElementTypes.CSS_LBRACE;
  private static final IElementType RBRACE = CssElementTypes.CSS_RBRACE;
  private static final IElementType WHITE_SPACE = CssElementTypes.CSS_WHITE_SPACE;
  private static final IElementType LBRACKET = CssElementTypes.CSS_LBRACKET;
  private static final IElementType TILDA = CssElementTypes.CSS_TILDA;
  private static final IElementType SEMICOLON = CssElementTypes.CSS_SEMICOLON;
  private static final IElementType IMPORT_SYM = CssElementTypes.CSS_IMPORT_SYM;
  protected static final IElementType IMPORTANT = CssElementTypes.CSS_IMPORTANT;
  private static final IElementType FUNCTION_TOKEN = CssElementTypes.CSS_FUNCTION_TOKEN;
  private static final IElementType RPAREN = CssElementTypes.CSS_RPAREN;
  private static final IElementType PLUS = CssElementTypes.CSS_PLUS;
  private static final IElementType ASTERISK = CssElementTypes.CSS_ASTERISK;
  /**
   * Resolved once when the class loads and reused in every 'expected' message that asks for an
   * identifier.
   */
  private static final String IDENTIFIER = CssBundle.message("an.identifier");
  /**
   * Filtered view of the lexer passed in; all token checks and advances in the parse methods go
   * through it, and the cast in hasWhitespaceBefore relies on it being a FilterLexer.
   */
  protected final Lexer myLexer;
  private final ParsingContext myParsingContext;
  private final int myStartOffset;
  private final int myEndOffset;
  /**
   * The same lexer without filtering, handed to MissingTokenInserter so that skipped tokens can be
   * placed back between myStartOffset and myEndOffset.
   */
  private final Lexer myOriginalLexer;
  private final PsiManager myManager;
  /**
   * True only while parseInlineCss() runs; it makes declaration blocks brace-less and stops bare
   * '{...}' blocks from being tried as ruleset list items.
   */
  private boolean parseInlineCss;
  /**
   * Static, so changing it affects error reporting in every parser instance; when false,
   * createErrorElement adds nothing and returns null.
   */
  private static boolean doSyntaxErrorReporting = true;

  public CssParser(final ParsingContext context, final PsiManager managerByTree, final Lexer lexer, final CharSequence buffer, final int startOffset, final int endOffset) {
    myManager = managerByTree;
    myParsingContext = context;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    // The token set comes from an overridable method called during construction, so an override
    // runs before any subclass fields are assigned and must not read them.
    myLexer = new FilterLexer(lexer, new FilterLexer.SetFilter(getWhitespacesAndComments()));
    myLexer.start(buffer, startOffset, endOffset);
    myOriginalLexer = lexer;
  }

  /**
   * Shared by the default lexer filter and by WhiteSpaceAndCommentsProcessor, so the tokens
   * skipped while parsing match the tokens put back afterwards.
   */
  protected static final TokenSet WHITE_SPACE_OR_COMMENT_BIT_SET = TokenSet.create(new IElementType[] {WHITE_SPACE, CssElementTypes.CSS_COMMENT});

  protected TokenSet getWhitespacesAndComments() {
    return WHITE_SPACE_OR_COMMENT_BIT_SET;
  }

  @Nullable
  public IElementType getTokenType() {
    return myLexer.getTokenType();
  }

  public void addToken(final CompositeElement parent) {
    // Tokens enter the tree here, with their text interned in the context's char table; advancing
    // after the add is what lets loops that call this method make progress.
    final TreeElement element = leaf(myLexer, myParsingContext.getCharTable());
    parent.rawAddChildren(element);
    myLexer.advance();
  }

  private static TreeElement leaf(final Lexer lexer, final CharTable charTable) {
    final IElementType tokenType = lexer.getTokenType();
    // Precondition: the lexer is not at end of input, since a null type cannot become a leaf.
    assert tokenType != null : "unknown type of token: "+lexer.getTokenText();
    return ASTFactory.leaf(tokenType, charTable.intern(lexer.getTokenText()));
  }

  public void addTokenAndSkipWhitespace(final CompositeElement parent) {
    addToken(parent);
    skipWhitespace(parent);
  }

  protected boolean isIdent() {
    return getTokenType() == IDENT;
  }

  protected void skipWhitespace(CompositeElement parent) {
    while (getTokenType() == WHITE_SPACE) addToken(parent);
  }

  /**
   * Creates a lazy element with no text of its own and attaches it only when a parent is given;
   * parseInlineCss() passes null to get a root block.
   */
  private static CompositeElement createEmptyLazy(ILazyParseableElementType type, CompositeElement parent) {
    final CompositeElement element = ASTFactory.lazy(type, null);
    if (parent != null) parent.rawAddChildren(element);
    return element;
  }

  public static CompositeElement createCompositeElement(IElementType type, CompositeElement parent) {
    final CompositeElement element = ASTFactory.composite(type);
    if (parent != null) parent.rawAddChildren(element);
    return element;
  }

  protected boolean isSimpleSelectorStart() {
    final IElementType tokenType = getTokenType();
    // A bad character is accepted as a selector start so that malformed selectors still form a
    // ruleset instead of being dropped token by token.
    return isIdent() || tokenType == CssElementTypes.CSS_ASTERISK || tokenType == CssElementTypes.CSS_BAD_CHARACTER;
  }
  
  protected boolean isRulesetStart() {
    final IElementType type = getTokenType();
    // Besides simple selector starts, this accepts tokens that can only begin a suffix or
    // namespace part ('.', '#', ':', '[', '|'); parseSelectorList and parseSelector use it to
    // decide whether another selector part follows.
    return isSimpleSelectorStart() || type == PERIOD || type == HASH || type == COLON || type == LBRACKET || type == CssElementTypes.CSS_PIPE;
  }

  public boolean isDone() {
    final IElementType tokenType = getTokenType();
    // Parsing stops at end of input or at the end-tag start token, so CSS embedded in markup ends
    // where the enclosing tag closes.
    return tokenType == null || tokenType == CssElementTypes.XHTML_END_TAG_START;
  }

  @Nullable
  protected static CompositeElement createErrorElement(final CompositeElement parent, final String message) {
    // Callers that need a container check for null and fall back to the parent, as
    // parseRulesetListItem, parseSelectorSuffixList and parseTermList() do.
    if (!doSyntaxErrorReporting) return null;
    final CompositeElement composite = Factory.createErrorElement(message);
    parent.rawAddChildren(composite);
    return composite;
  }

  protected void addTokenOrError(final CompositeElement parent, final IElementType expectedTokenType,
                                 final String message, final boolean skipWhitespace) {
    // On a mismatch nothing is consumed; the empty error element marks the spot and parsing
    // resumes at the same token.
    if (getTokenType() == expectedTokenType) {
      addToken(parent);
      if (skipWhitespace) skipWhitespace(parent);
    }
    else {
      createErrorElement(parent, CssBundle.message("expected", message));
    }
  }

  protected void addSemicolonOrError(final CompositeElement parent) {
    addTokenOrError(parent, SEMICOLON, "';'", true);
  }

  protected void addIdentOrError(final CompositeElement parent, final boolean skipWhitespace) {
    addTokenOrError(parent, IDENT, IDENTIFIER, skipWhitespace);
  }

  protected void addRParenOrError(final CompositeElement parent) {
    addTokenOrError(parent, RPAREN, "')'", true);
  }

  public TreeElement parse() {
    // Whitespace is reinserted only after the whole tree exists, because the parse methods never
    // saw those tokens.
    final TreeElement result = parseFileText();
    insertWhiteSpaces(result);
    return result;
  }

  private void insertWhiteSpaces(final ASTNode result) {
    // Walks the finished tree against the unfiltered lexer over the same offsets, inserting the
    // whitespace and comment tokens that the processor accepts.
    new MissingTokenInserter((CompositeElement)result, myOriginalLexer, myStartOffset, myEndOffset, -1, getWhiteSpaceAndCommentsProcessor(), myParsingContext).invoke();
  }

  protected TokenProcessor getWhiteSpaceAndCommentsProcessor() {
    return WhiteSpaceAndCommentsProcessor.INSTANCE;
  }

  public void parseInsideXhtml(final CompositeElement parent) {
    // Unlike parse(), this does not reinsert whitespace; the stylesheet composite is attached
    // directly under parent.
    parent.rawAddChildren(parseFileText());
  }

  /**
   * Consumes runs of CDO, CDC and whitespace tokens, but stops before a CDC that closes a CDO seen
   * in this same call. For "<!-- -->" the CDO and whitespace are added and the CDC is left; the
   * next call starts with seenCDO false and consumes it.
   */
  protected void skipSgmlCommentDelimiters(CompositeElement parent) {
    for (boolean seenCDO = false; ;) {
      final IElementType tokenType = getTokenType();
      if (tokenType == CssElementTypes.CSS_CDO || tokenType == CssElementTypes.CSS_CDC || tokenType == WHITE_SPACE) {
        if (tokenType == CssElementTypes.CSS_CDO) seenCDO = true;
        else if (tokenType == CssElementTypes.CSS_CDC && seenCDO) break;
        addToken(parent);
      }
      else {
        return;
      }
    }
  }

  private CompositeElement parseFileText() {
    FileElement holderElement =
      DummyHolderFactory.createHolder(myManager, null, myParsingContext.getCharTable()).getTreeElement();
    // The stylesheet sits under a dummy holder so that its tree has a file element above it while
    // being built.
    final CompositeElement stylesheet = ASTFactory.lazy(CssElementTypes.CSS_STYLESHEET, null);
    holderElement.rawAddChildren(stylesheet);

    // A charset rule is recognised only as the very first token; imports and namespaces are then
    // gathered before the ruleset list takes everything else.
    parseCharset(stylesheet);
    skipSgmlCommentDelimiters(stylesheet);

    parseImportList(stylesheet);
    parseNamespaceList(stylesheet);
    parseRulesetList(stylesheet, false);

    return stylesheet;
  }

  protected void parseRulesetList(final CompositeElement parent, boolean stopOnRBrace) {
    // The list composite is created even when no items follow, so the stylesheet always has a
    // ruleset list child.
    final CompositeElement rulesetList = createCompositeElement(CssElementTypes.CSS_RULESET_LIST, parent);

    while (parseRulesetListItem(rulesetList, stopOnRBrace)) {
      skipSgmlCommentDelimiters(rulesetList);
    }

    // A trailing CDC is moved out of the list and appended to the parent, so a closing "-->" ends
    // up as a sibling of the ruleset list rather than inside it.
    final TreeElement lastChild = rulesetList.getLastChildNode();
    if (lastChild != null && lastChild.getElementType() == CssElementTypes.CSS_CDC) {
      lastChild.rawRemove();
      parent.rawAddChildren(lastChild);
    }
  }

  protected boolean parseRulesetListItem(final CompositeElement rulesetList, boolean stopOnRBrace) {
    // Alternatives are tried in order; in inline mode the parseDeclarationBlock call is skipped
    // entirely, because an inline block has no braces to find.
    if (!parseStylesheetItem(rulesetList) &&
        !parseMedia(rulesetList) &&
        !parseFontFace(rulesetList) &&
        (parseInlineCss || !parseDeclarationBlock(rulesetList))) {

      // Returning false ends the list: at end of input, or at a '}' that closes an enclosing
      // construct when stopOnRBrace is set.
      if (isDone()) return false;
      if (stopOnRBrace && getTokenType() == RBRACE) return false; // closing tag

      // A CDC is left for skipSgmlCommentDelimiters in the caller's loop; any other token is
      // consumed here so the loop always advances.
      if (getTokenType() != CssElementTypes.CSS_CDC) {
        if (!parseInlineCss && getTokenType() == RBRACE) {
          // A stray '}' outside inline mode is wrapped in an "expected '{'" error, or added to the
          // list itself when error reporting is off.
          final CompositeElement composite = createErrorElement(rulesetList, CssBundle.message("expected", "'{'"));

          addToken(composite != null ? composite : rulesetList);
        }
        else {
          addToken(rulesetList);
        }
      }
    }

    return true;
  }

  private void parseCharset(CompositeElement parent) {
    // Handles a leading @charset followed by a string and ';'; a missing string is not reported
    // here, only a missing semicolon.
    if (getTokenType() != CssElementTypes.CSS_CHARSET_SYM) return;

    final CompositeElement compositeElement = createCompositeElement(CssElementTypes.CSS_CHARSET, parent);

    addTokenAndSkipWhitespace(compositeElement);
    parseString(compositeElement);
    addSemicolonOrError(compositeElement);
  }
  
  /**
   * Takes an at-rule the parser does not understand: the at-keyword, then raw tokens until a ';'
   * (which is consumed) or one complete brace block, or the end of input.
   */
  private void parseBadAtRule(CompositeElement parent) {
    final CompositeElement badAtRule = createCompositeElement(CssElementTypes.CSS_BAD_AT_RULE, parent);
    addToken(badAtRule);
    while (!isDone() && !parseBlock(badAtRule)) {
      if (getTokenType() == SEMICOLON) {
        addTokenAndSkipWhitespace(badAtRule);
        break;
      } else {
        addToken(badAtRule);
      }
    }
  }
 
  private boolean parseBlock(CompositeElement parent) {
    // Copies a brace block verbatim, recursing into nested blocks so that inner braces are
    // balanced. For "{ a { b } c }" the inner "{ b }" becomes a child block and the outer block
    // ends at the last '}'.
    if (getTokenType() != LBRACE) return false;

    final CompositeElement block = createCompositeElement(CssElementTypes.CSS_BLOCK, parent);
    addToken(block);
    while (!isDone()) {
      if (getTokenType() == RBRACE) {
        addTokenAndSkipWhitespace(block); // end of block
        break;
      } else if (parseBlock(block)) {
        continue;
      } else {
        // parse any tokens inside the block
        addToken(block);
      }
    }

    return true;
  }

  protected boolean parseFontFace(CompositeElement parent) {
    // An @font-face rule is its keyword followed by an ordinary declaration block;
    // parseDeclarationBlock also calls this after each declaration so the rule can appear nested
    // there.
    if (getTokenType() != CssElementTypes.CSS_FONTFACE_SYM) return false;
    final CompositeElement fontFace = createCompositeElement(CssElementTypes.CSS_FONTFACE, parent);
    addTokenAndSkipWhitespace(fontFace);
    parseDeclarationBlock(fontFace);
    return true;
  }

  private void parseImportList(CompositeElement parent) {
    // Entered only when the first token after the charset is @import; an @import that comes later
    // is handled by parseStylesheetItem instead.
    if (getTokenType() != IMPORT_SYM) return;
    final CompositeElement importList = createCompositeElement(CssElementTypes.CSS_IMPORT_LIST, parent);
    while (parseImport(importList))
      skipSgmlCommentDelimiters(importList);
  }

  private void parseNamespaceList(CompositeElement parent) {
    // Runs after the import list, so @namespace rules are collected here only when they come
    // before the ruleset list.
    if (getTokenType() != CssElementTypes.CSS_NAMESPACE_SYM) return;
    final CompositeElement importList = createCompositeElement(CssElementTypes.CSS_NAMESPACE_LIST, parent);
    while (parseNamespace(importList))
      skipSgmlCommentDelimiters(importList);
  }

  private boolean parseNamespace(CompositeElement parent) {
    // Parses forms such as "@namespace svg url(x);" where the prefix identifier is optional; it
    // returns true even after errors so the list loop moves on to the next token.
    if (getTokenType() != CssElementTypes.CSS_NAMESPACE_SYM) return false;

    final CompositeElement namespace = createCompositeElement(CssElementTypes.CSS_NAMESPACE, parent);
    addTokenAndSkipWhitespace(namespace);

    if (isIdent()) {
      addIdentOrError(namespace, true);
    }

    if (!parseUriOrString(namespace)) {
      createErrorElement(namespace, CssBundle.message("expected.a.uri.or.a.string"));
    }
    addSemicolonOrError(namespace);

    skipWhitespace(namespace);

    return true;
  }

  private boolean parseUriOrString(final CompositeElement parent) {
    return parseUri(parent) || parseString(parent);
  }

  private boolean parseString(final CompositeElement parent) {
    // Wraps one string token in a CSS_STRING composite and absorbs the whitespace after it;
    // returns false without consuming anything when the token is not a string.
    if (getTokenType() != STRING_TOKEN) return false;
    final CompositeElement string = createCompositeElement(CssElementTypes.CSS_STRING, parent);
    addTokenAndSkipWhitespace(string);
    return true;
  }

  private boolean parseImport(final CompositeElement parent) {
    // Parses "@import url(a.css) screen;": the location may be a URI or a string, and the medium
    // list composite is always created even when no media follow.
    if (getTokenType() != IMPORT_SYM) return false;

    final CompositeElement anImport = createCompositeElement(CssElementTypes.CSS_IMPORT, parent);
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
    // Rulesets are tried first; @page and @import come next, and any other at-keyword goes to the
    // parseAtRule hook, falling back to parseBadAtRule so it is consumed whole.
    if (parseRuleset(parent)) return true;

    final IElementType tokenType = getTokenType();

    if (tokenType == CssElementTypes.CSS_PAGE_SYM) {
      parsePage(parent);
      return true;
    }
    if (tokenType == CssElementTypes.CSS_IMPORT_SYM) {
      parseImport(parent);
      return true;
    }

    if (tokenType == CssElementTypes.CSS_ATKEYWORD) {
      if (!parseAtRule(parent)) {
        // unknown at-rule, parse it as a bad at-rule
        parseBadAtRule(parent);
      }
      return true;
    }

    return false;
  }

  /**
   * Hook for subclasses that recognise more at-rules; returning false makes the caller treat the
   * rule as a bad at-rule.
   */
  protected boolean parseAtRule(CompositeElement parent) { return false; }

  private void parsePage(CompositeElement parent) {
    // Parses "@page name :first { ... }", where both the page name and the pseudo-page are
    // optional.
    final CompositeElement page = createCompositeElement(CssElementTypes.CSS_PAGE, parent);

    addTokenAndSkipWhitespace(page);

    if (isIdent()) addToken(page);
    parsePseudoPage(page);
    skipWhitespace(page);

    parseDeclarationBlock(page);
  }

  private void parsePseudoPage(final CompositeElement parent) {
    // A pseudo-page is a colon and an identifier; nothing is added unless the current token is a
    // colon.
    if (getTokenType() != COLON) return;
    final CompositeElement pseudoPage = createCompositeElement(CssElementTypes.CSS_PSEUDO_PAGE, parent);
    addToken(pseudoPage);
    addIdentOrError(pseudoPage, false);
  }

  /**
   * Parses a style attribute value: the flag makes parseDeclarationBlock accept a block without
   * braces and without a closing '}', and it is cleared again before returning.
   */
  public TreeElement parseInlineCss() {
    parseInlineCss = true;

    // Created without a parent, so it becomes the returned root and also serves as the parent for
    // errors inside the block.
    final CompositeElement declarationBlock = createEmptyLazy(CssElementTypes.CSS_DECLARATION_BLOCK, null);

    parseDeclarationBlock(declarationBlock);
    insertWhiteSpaces(declarationBlock);

    parseInlineCss = false;
    return declarationBlock;
  }

  protected boolean parseDeclarationBlock(CompositeElement parent) {
    final CompositeElement declarationBlock;
    final IElementType currentTokenType = getTokenType();
    // Outside inline mode a block must start with '{'; inline, the given parent is the block
    // itself and a leading '{' is taken if present.
    if (!parseInlineCss) {
      if (currentTokenType != LBRACE) return false;

      declarationBlock = createEmptyLazy(CssElementTypes.CSS_DECLARATION_BLOCK, parent);
      addTokenAndSkipWhitespace(declarationBlock);
    }
    else {
      declarationBlock = parent;
      if (currentTokenType == LBRACE) {
        addTokenAndSkipWhitespace(declarationBlock);
      }
    }

    // The loop ends when a declaration turns out to be the start of a nested selector, or through
    // the return statements below when the block closes.
    while (parseSingleDeclarationInBlock(parent, declarationBlock)) {
      parseFontFace(declarationBlock);
      // Saved before the lookahead so the lexer can be rewound once the scan has decided how the
      // block continues.
      LexerPosition position = myLexer.getCurrentPosition();
      // With the default hook a semicolon or closing brace must follow each declaration; a
      // subclass returning false skips straight to the next declaration.
      final boolean parseLessDeclaration = isSemicolonRequired();
      if (!parseLessDeclaration) continue;

      if (getTokenType() != SEMICOLON) {
        if (!parseInlineCss) {
          // look ahead to decide whether a new ruleset starts here
          while (true) {
            if (isDone()) break;
            final IElementType tt = getTokenType();
            if (tt == WHITE_SPACE) {
              continue;
            }
            if ((tt == PERIOD) || (tt == HASH) || (tt == SEMICOLON) || (tt == LBRACE) || (tt == RBRACE)) {
              break;
            }
            myLexer.advance();
          }

          if ((getTokenType() == HASH) || (getTokenType() == PERIOD) || (getTokenType() == LBRACE)) {
            myLexer.restore(position);
            createErrorElement(parent, CssBundle.message("expected", "'}'"));
            return true;
          }
          myLexer.restore(position);
        }

        // Tokens up to the next ';' are kept raw in the block; a '}' closes the block, and end of
        // input closes it with an "expected '}'" error outside inline mode. For "{ }" the '}' is
        // reached here on the first pass.
        while (true) {
          if (isDone()) {
            if (!parseInlineCss) createErrorElement(parent, CssBundle.message("expected", "'}'"));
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

      // The semicolon ending the declaration is added together with any whitespace after it.
      addTokenAndSkipWhitespace(declarationBlock);
    }

    return true;
  }

  protected boolean isSemicolonRequired() {
    return true;
  }

  protected boolean parseSingleDeclarationInBlock(CompositeElement parent, CompositeElement declarationBlock) {
    // Declarations may start with an identifier, number, hash or bad character; the non-identifier
    // forms let malformed property names still become declarations.
    if (isIdent() || getTokenType() == NUMBER || getTokenType() == HASH || getTokenType() == CssElementTypes.CSS_BAD_CHARACTER) {
      if (!parseInlineCss) {
        // check if this might be some kind of selector instead declaration
        // the identifier we expect is property name
        LexerPosition position = myLexer.getCurrentPosition();
        // Depth counter for parentheses opened after an expression token, so that ';', '{' or '}'
        // inside "expression(...)" do not end the scan.
        int insideExpression = 0;
        while (true) {
          myLexer.advance();
          if (isDone()) break;
          final IElementType tt = getTokenType();
          if (tt == WHITE_SPACE) {
            continue;
          }
          // The expression token is stepped over and, when '(' follows it, depth 1 is set; the
          // next advance then skips that '(' so it is not counted twice.
          if (insideExpression == 0 && tt == CssElementTypes.CSS_EXPRESSION) {
            myLexer.advance();
            if (getTokenType() == CssElementTypes.CSS_LPAREN) insideExpression = 1;
            continue;
          }
          if (insideExpression > 0) {
            if (tt == CssElementTypes.CSS_LPAREN) {
              insideExpression++;
            }
            else if (tt == CssElementTypes.CSS_RPAREN) {
              insideExpression--;
            }
          }
          if (insideExpression == 0 && ((tt == SEMICOLON) || (tt == LBRACE) || (tt == RBRACE))) {
            break;
          }
        }

        // If the first ';', '{' or '}' found is '{', the identifier began a nested selector, as in
        // "a { color: red; b { } }". The block is ended with an "expected '}'" error and false
        // stops the caller's loop.
        if (getTokenType() == LBRACE) {
          myLexer.restore(position);
          createErrorElement(parent, CssBundle.message("expected", "'}'"));
          return false;
        }
        myLexer.restore(position);
      }
      parseDeclaration(declarationBlock, false);
    }

    // Handles property hacks such as "*zoom: 1" or "-x: 1": the prefix token counts as part of a
    // declaration only when an identifier, or end of input, follows it.
    if ((getTokenType() == ASTERISK) || (getTokenType() == CssElementTypes.CSS_MINUS)) {
      // check if this might be some kind of selector instead declaration
      // the identifier we expect is property name
      if (!parseInlineCss) {
        LexerPosition position = myLexer.getCurrentPosition();
        myLexer.advance();
        if (!isDone() && !isIdent()) {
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
   * A token that is not an identifier or hash is still taken as the property name after an error
   * is recorded; if an identifier follows such a token it is taken as well, so "5 px: 1" keeps
   * both tokens in the declaration.
   */
  protected void parsePropertyOfDeclaration(CompositeElement declaration) {
    boolean error = false;
    if (!isIdent() && HASH != getTokenType()) {
      createErrorElement(declaration, CssBundle.message("expected", "property name"));
      error = true;
    }
    addToken(declaration); // property name
    // Can be a wrong token here
    if (error && isIdent()) {
      addToken(declaration); // something wrong after property name
    }
  }

  /**
   * asteriskDeclaration means the current token is a '*' or '-' prefix, which is added together
   * with the following name token.
   */
  private void parseDeclaration(final CompositeElement parent, boolean asteriskDeclaration) {
    final CompositeElement declaration = createCompositeElement(CssElementTypes.CSS_DECLARATION, parent);
    if (asteriskDeclaration) {
      addToken(declaration);   // * or - before declaration
      if (getTokenType() != null) {
        addTokenAndSkipWhitespace(declaration);   // token
      }
    }
    else {
      parsePropertyOfDeclaration(declaration);
    }

    // This is the declaration just appended to parent, so its last child is the property name; the
    // name decides whether the value is parsed leniently.
    final TreeElement declarationNode = parent.getLastChildNode();
    boolean filter=false;

    if (declarationNode!=null && CssElementTypes.CSS_DECLARATION==declarationNode.getElementType()) {
      TreeElement decl = declaration.getLastChildNode();
      if (decl != null && CssElementTypes.CSS_IDENT==decl.getElementType()) {
        String name=decl.getText();
        // Matches "filter" itself (length 6) and any seven-character name ending in it; a name
        // such as "-ms-filter" (length 10) is not matched and gets the strict term list.
        if ((name.length()==6||name.length()==7) && name.endsWith("filter")) {
          filter=true;
        }
      }
    }

    addTokenOrError(declaration, COLON, "':'", true);

    // Filter values are parsed non-strict, so tokens that are not terms are kept without "term
    // expected" errors.
    if (filter) {
      parseFilterTermList(declaration);
    } else {
      parseTermList(declaration, true);
    }

    // An "!important" marker after the value belongs to the declaration, not to the term list.
    if (getTokenType() == IMPORTANT) {
      addTokenAndSkipWhitespace(declaration);   // important
    }
  }

  protected boolean parseRuleset(CompositeElement parent) {
    // A ruleset is a selector list followed by a declaration block; when the '{' is missing the
    // block is simply absent and no error is added here.
    if (!isRulesetStart()) return false;
    final CompositeElement ruleset = createCompositeElement(CssElementTypes.CSS_RULESET, parent);
    parseSelectorList(ruleset);
    parseDeclarationBlock(ruleset);
    return true;
  }

  protected boolean parseMedia(CompositeElement parent) {
    // Parses "@media screen, print { ... }"; missing braces are reported but do not stop the rule
    // from being built.
    if (getTokenType() != CssElementTypes.CSS_MEDIA_SYM) return false;
    final CompositeElement media = createCompositeElement(CssElementTypes.CSS_MEDIA, parent);
    addTokenAndSkipWhitespace(media);

    parseMediumList(media);
    addTokenOrError(media, LBRACE, "'{'", true);

    // Only stylesheet items are accepted inside the braces, so an inner @media or @font-face is
    // not parsed as such here.
    while (parseStylesheetItem(media)) { /*just parse stylesheet declarations inside @media*/
    }

    addTokenOrError(media, RBRACE, "'}'", false);

    return true;
  }

  protected void parseMediumList(CompositeElement parent) {
    // The first media query is optional, as in "@import url(a);"; each query after a comma is
    // required and reports an error when missing.
    final CompositeElement mediumList = createCompositeElement(CssElementTypes.CSS_MEDIUM_LIST, parent);

    parseMediaQuery(mediumList, false);
    while (getTokenType() == COMMA) {
      addTokenAndSkipWhitespace(mediumList);
      parseMediaQuery(mediumList, true);
    }
  }

  private void parseMediaQuery(CompositeElement parent, boolean required) {
    // A query starts with an identifier or '('; otherwise nothing is consumed and, for required
    // queries, an error marks the gap.
    if (!isIdent() && getTokenType() != CssElementTypes.CSS_LPAREN) {
      if (required) {
        createErrorElement(parent, CssBundle.message("expected", "'(' or " + IDENTIFIER));
      }
      return;
    }
    final CompositeElement mediaQuery = createCompositeElement(CssElementTypes.CSS_MEDIA_QUERY, parent);

    if (isIdent()) {
      final CharSequence s = LexerUtil.getTokenText(myLexer);
      // An optional "not" or "only" prefix is taken first, so "not screen and (color)" reads
      // prefix, media type, "and", then the expression list.
      if ("not".equals(s) || "only".equals(s)) {
        addTokenAndSkipWhitespace(mediaQuery);
      }
    }
    if (getTokenType() == IDENT) {
      addTokenAndSkipWhitespace(mediaQuery);
      if ("and".equals(LexerUtil.getTokenText(myLexer))) {
        addTokenAndSkipWhitespace(mediaQuery);
        parseMediaExpressionList(mediaQuery);
      }
    }
    else if (getTokenType() == CssElementTypes.CSS_LPAREN) {
      parseMediaExpressionList(mediaQuery);
    }
  }

  /**
   * Parses expressions joined by identifiers such as "and": after each expression, an identifier
   * is consumed and another expression is expected.
   */
  private void parseMediaExpressionList(CompositeElement parent) {
    final CompositeElement expList = createCompositeElement(CssElementTypes.CSS_MEDIA_EXPRESSION_LIST, parent);

    while (true) {
      parseMediaExpression(expList);
      if (isIdent() || "and".equals(LexerUtil.getTokenText(myLexer))) {
        addTokenAndSkipWhitespace(expList);
      }
      else {
        return;
      }
    }
  }

  private void parseMediaExpression(CompositeElement parent) {
    // Parses "(min-width: 100px)": the colon and value are optional, so "(color)" is accepted as
    // well.
    final CompositeElement mediaExp = createCompositeElement(CssElementTypes.CSS_MEDIA_EXPRESSION, parent);
    addTokenOrError(mediaExp, CssElementTypes.CSS_LPAREN, "'('", true);
    addIdentOrError(mediaExp, true);

    if (getTokenType() == COLON) {
      addTokenAndSkipWhitespace(mediaExp);
      parseTermList(mediaExp, true);
    }
    addTokenOrError(mediaExp, CssElementTypes.CSS_RPAREN, "')'", true);
  }

  protected void parseSelectorList(CompositeElement parent) {
    // After a comma, a following token that cannot start a selector ends the list, leaving "a, {"
    // with a trailing comma and no error here.
    final CompositeElement selectorList = createCompositeElement(CssElementTypes.CSS_SELECTOR_LIST, parent);
    while (true) {
      parseSelector(selectorList);
      if (getTokenType() != COMMA) {
        return;
      }
      addTokenAndSkipWhitespace(selectorList);
      if (!isRulesetStart()) return;
    }
  }

  protected void parseSelector(CompositeElement parent) {
    // Explicit combinators '>', '+' and '~' are consumed between simple selectors; otherwise the
    // loop continues while the next token can start a selector, which is how "ul li" becomes two
    // simple selectors.
    final CompositeElement selector = createCompositeElement(CssElementTypes.CSS_SELECTOR, parent);
    while (true) {
      parseSimpleSelector(selector);
      IElementType tokenType = getTokenType();
      if (tokenType == CssElementTypes.CSS_GT || tokenType == PLUS || tokenType == TILDA) {
        addTokenAndSkipWhitespace(selector);
        continue;
      }
      if (!isRulesetStart()) return;
    }
  }

  protected void parseSimpleSelector(CompositeElement parent) {
    // A simple selector is an optional element prefix, an optional "|name" namespace part, then
    // suffixes; whitespace after it is absorbed here.
    final CompositeElement simpleSelector = createCompositeElement(CssElementTypes.CSS_SIMPLE_SELECTOR, parent);
    boolean hasPrefix = false;

    if (isSimpleSelectorStart()) {
      addToken(simpleSelector);
      hasPrefix = true;
    }

    if (getTokenType() == CssElementTypes.CSS_PIPE) {
      addToken(simpleSelector);
      addIdentOrError(simpleSelector, true);
    }

    parseSelectorSuffixList(simpleSelector, hasPrefix);
    skipWhitespace(simpleSelector);
  }

  /**
   * Suffixes are classes, IDs, pseudo parts and attributes that directly follow one another, as in
   * "a.b#c:hover[x]".
   */
  protected void parseSelectorSuffixList(final CompositeElement parent, boolean hasPrefix) {
    final CompositeElement selectorSuffixList = createCompositeElement(CssElementTypes.CSS_SELECTOR_SUFFIX_LIST, parent);

    // With an element prefix, a gap before the next token ends this simple selector, so in "a .b"
    // the ".b" starts the next one; bad characters are still taken as suffixes.
    if (hasPrefix && getTokenType() != TokenType.BAD_CHARACTER && hasWhitespaceBefore()) return;

    loop:do {
      if (parseClass(selectorSuffixList) || parseIdSelector(selectorSuffixList) || parsePseudo(selectorSuffixList)) {
        // A gap after a class, ID or pseudo part ends the suffix list; attribute selectors never
        // end it.
        if (hasWhitespaceBefore()) break loop;
      }
      else if (parseAttribute(selectorSuffixList)) {
        // skip
      }
      else {
        // A bad character is wrapped in a "valid token" error and consumed before the list ends;
        // with error reporting off it is left unconsumed.
        if (getTokenType() == TokenType.BAD_CHARACTER) {
          final CompositeElement errorElement = createErrorElement(selectorSuffixList, CssBundle.message("expected", "valid token"));
          if (errorElement != null) addToken(errorElement);
        }
        break;
      }
    }
    while (true);
  }

  /**
   * The filtered lexer remembers where the previous kept token ended; a gap means whitespace or a
   * comment was skipped. In "a .b" the previous token ends at 1 and '.' starts at 2, so this
   * returns true.
   */
  private boolean hasWhitespaceBefore() {
    return ((FilterLexer)myLexer).getPrevTokenEnd() != myLexer.getTokenStart();
  }

  private boolean parseIdSelector(CompositeElement parent) {
    if (getTokenType() != HASH) return false;
    final CompositeElement idSelector = createCompositeElement(CssElementTypes.CSS_ID_SELECTOR, parent);
    addToken(idSelector);
    return true;
  }

  private boolean parseAttribute(CompositeElement parent) {
    // Parses "[name]" or "[name op value]", reporting a missing name or ']' without giving up the
    // attribute.
    if (getTokenType() != LBRACKET) return false;
    final CompositeElement attribute = createCompositeElement(CssElementTypes.CSS_ATTRIBUTE, parent);

    addTokenAndSkipWhitespace(attribute);

    addIdentOrError(attribute, true);

    parseAttributeRSide(attribute);

    addTokenOrError(attribute, CssElementTypes.CSS_RBRACKET, "']'", false);

    return true;
  }

  private void parseAttributeRSide(CompositeElement parent) {
    final IElementType type = getTokenType();
    // Only the listed matching operators start a right-hand side; otherwise the attribute has just
    // a name.
    if (type != CssElementTypes.CSS_EQ && type != CssElementTypes.CSS_BEGINS_WITH && type != CssElementTypes.CSS_ENDS_WITH &&
        type != CssElementTypes.CSS_CONTAINS && type != CssElementTypes.CSS_BEGINS_WITH && type != CssElementTypes.CSS_INCLUDES &&
        type != CssElementTypes.CSS_DASHMATCH) {
      return;
    }

    final CompositeElement attributeRSide = createCompositeElement(CssElementTypes.CSS_ATTRIBUTE_RSIDE, parent);
    addTokenAndSkipWhitespace(attributeRSide);

    // The value may be a string or an identifier, as in [type="text"] or [type=text].
    if (!parseString(attributeRSide)) {
      if (isIdent()) {
        addTokenAndSkipWhitespace(attributeRSide);
      }
      else {
        createErrorElement(attributeRSide, CssBundle.message("expected.a.string.or.an.identifier"));
      }
    }
  }

  /**
   * Names treated as pseudo-elements; "lang" is included so ":lang" gets the element type, and
   * vendor-specific names are decided by the descriptor factory.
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

  private boolean parsePseudo(CompositeElement parent) {
    if (getTokenType() != COLON) return false;
    // Colon leaves are built before the composite because the composite's type depends on the
    // token after the colons, which must be read first.
    TreeElement colon = leaf(myLexer, myParsingContext.getCharTable());
    myLexer.advance();

    boolean notAnElement = false;
    TreeElement secondColon = null;
    // A double colon must be followed by a known pseudo-element name; otherwise an error is
    // recorded inside the pseudo node.
    if (getTokenType() == COLON) {
      secondColon = leaf(myLexer, myParsingContext.getCharTable());
      myLexer.advance();

      final String s = LexerUtil.getTokenText(myLexer).toString();
      if (!isPseudoElement(s)) {
        notAnElement = true;
      }
    }

    IElementType tokenType = getTokenType();

    final String tokenText = LexerUtil.getTokenText(myLexer).toString();
    IElementType type;
    // The element type is chosen from the name alone, so ":before" and "::before" both become
    // pseudo-elements and ":hover" a pseudo-class.
    if (isIdent() && isPseudoElement(tokenText)) {
      type = CssElementTypes.CSS_PSEUDO_ELEMENT;
    }
    else {
      type = CssElementTypes.CSS_PSEUDO_CLASS;
    }
    final CompositeElement pseudo = createCompositeElement(type, parent);
    pseudo.rawAddChildren(colon);

    if (secondColon != null) pseudo.rawAddChildren(secondColon);

    if (notAnElement) {
      createErrorElement(pseudo, CssBundle.message("expected", "'first-line' or 'first-letter' or 'before' or 'after'"));
    }

    if (isIdent()) {
      addToken(pseudo);
      // ":lang" is followed by its parenthesised identifier, each part reported separately when
      // missing.
      if ("lang".equals(tokenText)) parseLang(pseudo);
    }
    else if (tokenType == FUNCTION_TOKEN) {
      parsePseudoFunction(pseudo);
    }
    else {
      createErrorElement(pseudo, CssBundle.message("expected", IDENTIFIER));
    }

    return true;
  }

  private void parseLang(CompositeElement parent) {
    addTokenOrError(parent, CssElementTypes.CSS_LPAREN, "'('", false);
    addTokenOrError(parent, CssElementTypes.CSS_IDENT, CssBundle.message("an.identifier"), false);
    addRParenOrError(parent);
  }

  /**
   * Parses ".name"; no whitespace is skipped after the name, so the suffix list can still detect a
   * gap.
   */
  protected boolean parseClass(CompositeElement parent) {
    if (getTokenType() != PERIOD) return false;
    final CompositeElement cssClass = createCompositeElement(CssElementTypes.CSS_CLASS, parent);
    addToken(cssClass);

    addIdentOrError(cssClass, false);

    return true;
  }

  private static void createTermExpectedErrorElement(final CompositeElement termList) {
    createErrorElement(termList, CssBundle.message("a.term.expected"));
  }

  /**
   * Term list without strict checking, used for filter property values.
   */
  private CompositeElement parseFilterTermList(CompositeElement parent) {
    return parseTermList(parent, false);
  }

  /**
   * Parses a standalone value; any tokens left after the term list are gathered inside an
   * "unexpected token" error, or into the term list itself when reporting is off.
   */
  public CompositeElement parseTermList() {
    final CompositeElement compositeElement = parseTermList(
      DummyHolderFactory.createHolder(myManager, null, myParsingContext.getCharTable()).getTreeElement(), true);

    if (getTokenType() != null) {
      final CompositeElement error = createErrorElement(compositeElement, CssBundle.message("unexpected.token"));

      // The remaining tokens are gathered inside the error element created just above, or inside
      // the term list when no error element was created.
      CompositeElement errorElement = error != null ? error : compositeElement;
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

  protected CompositeElement parseTermList(CompositeElement parent, boolean strict, boolean nameValuePairSyntax) {
    final CompositeElement termList = createCompositeElement(CssElementTypes.CSS_TERM_LIST, parent);

    // At least one term is expected; when none is found an error is added but the loop still runs.
    boolean taken = parseTerm(termList, strict, nameValuePairSyntax);
    if (!taken) {
      createTermExpectedErrorElement(termList);
    }

    while (true) {
      IElementType type = getTokenType();
      // Terms may be separated by ',' or '/', as in "12px/1.5 serif"; whitespace alone also
      // separates them because each term absorbs whitespace after itself.
      if (type == COMMA || type == CssElementTypes.CSS_SLASH) {
        addTokenAndSkipWhitespace(termList);
      }

      if (parseTerm(termList, strict, nameValuePairSyntax)) continue;

      type = getTokenType();

      // The list ends at end of input, ';', '}', "!important" or ')', leaving that token for the
      // caller.
      if (isDone() || type == SEMICOLON || type == RBRACE || type == IMPORTANT || type == RPAREN) break;

      // Any other token is consumed so the loop advances; strict lists also mark it with "a term
      // expected".
      if (strict) {
        createTermExpectedErrorElement(termList);
      }
      addToken(termList);
    }

    return termList;
  }

  @Nullable
  protected CompositeElement _parseTerm(CompositeElement parent, boolean strict, boolean nameValuePairSyntax) {
    IElementType tokenType = getTokenType();

    if (!isIdent() && tokenType != HASH && tokenType != NUMBER && tokenType != MINUS && tokenType != PLUS &&
        tokenType != STRING_TOKEN && tokenType != URI_START && tokenType != FUNCTION_TOKEN &&
        tokenType != CssElementTypes.CSS_EXPRESSION) {
      return null;
    }
    final CompositeElement term = createCompositeElement(CssElementTypes.CSS_TERM, parent);
    int minusOrPlusEndOffset = -1;
    // The sign's end offset is kept so parseNumberTerm can tell "-5" from "- 5".
    if (tokenType == MINUS || tokenType == PLUS) {
      minusOrPlusEndOffset = myLexer.getTokenEnd();
      addToken(term);
    }
    tokenType = getTokenType();
    if (!isIdent() && tokenType != HASH) {
      if (parseUri(term) ||
          parseNumberTerm(term, minusOrPlusEndOffset) ||
          parseString(term) ||
          parseFunction(term, strict) ||
          parseExpression(term)) {}
      else if (tokenType != null) {
        createErrorElement(term, CssBundle.message("unexpected.token"));
        addToken(term);
      }
    }
    else {
      addTokenAndSkipWhitespace(term);
      // In name=value syntax, "source=x" puts the name and '=' in this term and parses the value
      // as a sibling term in parent.
      if (nameValuePairSyntax && getTokenType() == CssElementTypes.CSS_EQ) {
        addTokenAndSkipWhitespace(term);
        parseTerm(parent, strict);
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

  private boolean parseExpression(CompositeElement parent) {
    // Parses "expression(...)": the keyword token is wrapped in an expression node and its
    // parenthesised body follows.
    if (getTokenType() != CssElementTypes.CSS_EXPRESSION) return false;
    final CompositeElement expression = createCompositeElement(CssElementTypes.CSS_EXPRESSION, parent);
    addTokenAndSkipWhitespace(expression);

    parseExpressionTokenList(expression);
    return true;
  }

  /**
   * Operators and separators that may appear inside an expression body, besides terms and
   * parentheses.
   */
  private static boolean isCssExpressionType(IElementType type) {
    return type == CssElementTypes.CSS_COLON ||
           type == CssElementTypes.CSS_EQ ||
           type == CssElementTypes.CSS_GT ||
           type == CssElementTypes.CSS_MINUS ||
           type == CssElementTypes.CSS_PLUS ||
           type == CssElementTypes.CSS_PERIOD ||
           type == CssElementTypes.CSS_SLASH ||
           type == CssElementTypes.CSS_BAD_CHARACTER ||
           type == CssElementTypes.CSS_FUNCTION_TOKEN;
  }

  /**
   * Collects the expression body while counting parentheses. For "expression(a + b)" the '('
   * raises the count to 1, the terms and '+' are added, and the ')' brings it to 0 and ends the
   * loop.
   */
  private void parseExpressionTokenList(CompositeElement parent) {
    int openParen = 0;
    boolean afterFunction = false;
    while (true) {
      final IElementType type = getTokenType();

      if (isCssExpressionType(type)) {
        addTokenAndSkipWhitespace(parent);
        if (type == CssElementTypes.CSS_FUNCTION_TOKEN) afterFunction = true;
        continue;
      }
      if (parseTerm(parent, false, false)) continue;

      // Plain parentheses are added raw and counted, so nested groups stay balanced.
      if (getTokenType() == CssElementTypes.CSS_LPAREN) {
        openParen++;
        addToken(parent);
        continue;
      }
      if (getTokenType() == CssElementTypes.CSS_RPAREN) {
        openParen--;
        addToken(parent);
        if (openParen != 0) continue;
      }
      else if (!isDone() && ((type != SEMICOLON && type != RBRACE) || afterFunction)) {
        addToken(parent);
        continue;
      }

      // Reaching the end with parentheses still open records a missing ')'.
      if (openParen > 0) addRParenOrError(parent);
      break;
    }
  }

  protected boolean parseFunction(CompositeElement parent, boolean strict) {
    if (getTokenType() != FUNCTION_TOKEN) return false;
    final CompositeElement function = createCompositeElement(CssElementTypes.CSS_FUNCTION, parent);

    final String s = LexerUtil.getTokenText(myLexer).toString();
    // The function token and the token after it are both added, the second without checking its
    // type.
    addToken(function);
    addTokenAndSkipWhitespace(function);

    // Only functions named "Embed" (any case) switch on name=value argument syntax.
    parseTermList(function, strict, "Embed".equalsIgnoreCase(s));

    addRParenOrError(function);
    return true;
  }

  private boolean parsePseudoFunction(CompositeElement parent) {
    // Pseudo-class functions get their own term list that accepts selector parts and nth-style
    // expressions.
    if (getTokenType() != FUNCTION_TOKEN) return false;

    final CompositeElement function = createCompositeElement(CssElementTypes.CSS_FUNCTION, parent);
    addToken(function);
    addTokenAndSkipWhitespace(function);

    parsePseudoTermList(function);
    addRParenOrError(function);
    return true;
  }

  private boolean parsePseudoExpression(CompositeElement parent) {
    if (!isIdent() &&
        NUMBER != getTokenType() &&
        PLUS != getTokenType() &&
        MINUS != getTokenType()) {
      return false;
    }

    // Of identifiers, only "n" (any case) starts an expression, so an argument such as "odd" falls
    // back to the ordinary term path.
    if (isIdent() && !LexerUtil.getTokenText(myLexer).toString().equalsIgnoreCase("n")) {
      return false;
    }

    final CompositeElement expression = createCompositeElement(CssElementTypes.CSS_EXPRESSION, parent);
    // Set after a sign or a number, so a later bare number or identifier is reported as missing
    // '+' or '-'; it is never reset within one expression.
    boolean op = false;
    while (true) {
      final IElementType tokenType = getTokenType();
      if (WHITE_SPACE == tokenType ||
          MINUS == tokenType ||
          PLUS == tokenType ||
          NUMBER == tokenType ||
          isIdent()) {
        if (MINUS == tokenType || PLUS == tokenType) {
          addTokenAndSkipWhitespace(expression);
          if (NUMBER == getTokenType()) {
            addTokenAndSkipWhitespace(expression);
          }
          if (isIdent()) {
            addTokenAndSkipWhitespace(expression);
          }
          op = true;
        }
        else if (NUMBER == tokenType) {
          if (op) {
            createErrorElement(expression, "'+' or '-' expected");
          }
          addTokenAndSkipWhitespace(expression);
          if (isIdent()) {
            addTokenAndSkipWhitespace(expression);
          }
          op = true;
        }
        else if (isIdent()) {
          if (op) {
            createErrorElement(expression, "'+' or '-' expected");
          }
          addTokenAndSkipWhitespace(expression);
        }
      }
      else {
        // True only when the expression ends at ')'; a false result leaves the partial expression
        // in place and lets parsePseudoTerm handle the current token.
        return RPAREN == tokenType;
      }
    }
  }

  protected boolean parsePseudoTerm(CompositeElement parent) {
    IElementType tokenType = getTokenType();

    if (!isIdent() && tokenType != HASH && tokenType != PERIOD && tokenType != COLON &&
        tokenType != LBRACKET && tokenType != NUMBER && tokenType != PLUS &&
        tokenType != MINUS) {
      return false;
    }
    final CompositeElement term = createCompositeElement(CssElementTypes.CSS_TERM, parent);

    tokenType = getTokenType();
    // An nth-style expression is tried first; otherwise attributes, pseudo parts and classes are
    // tried, and identifiers or hashes are taken directly with an optional attribute after them.
    if (!parsePseudoExpression(term)) {
      if (!isIdent() && tokenType != HASH) {
        if (parseAttribute(term) ||
            parsePseudo(term) ||
            parseClass(term)) {}
        else if (tokenType != null) {
          createErrorElement(term, CssBundle.message("unexpected.token"));
          addToken(term);
        }
      }
      else {
        addTokenAndSkipWhitespace(term);
        parseAttribute(term);
      }
    }

    return true;
  }

  private CompositeElement parsePseudoTermList(final CompositeElement parent) {
    final CompositeElement termList = createCompositeElement(CssElementTypes.CSS_TERM_LIST, parent);

    IElementType type;
    boolean taken = parsePseudoTerm(termList);
    if (!taken) {
      createTermExpectedErrorElement(termList);
    }

    while (true) {
      type = getTokenType();
      if (type == COMMA) {
        addTokenAndSkipWhitespace(termList);
      }
      if (parsePseudoTerm(termList)) continue;

      type = getTokenType();
      if (isDone() || type == SEMICOLON || type == RBRACE || type == IMPORTANT || type == RPAREN) break;

      // Unlike parseTermList, every token that is not a term is reported before being consumed.
      createTermExpectedErrorElement(termList);
      addToken(termList);
    }

    return termList;
  }

  /**
   * Accepts a URL token beginning with "#{", an optional string, and a closing URL token ending
   * with '}', all added flat to the URI node.
   */
  private boolean parseJsfResource(final CompositeElement parent) {
    if (getTokenType() != CssElementTypes.CSS_URL) return false;

    String tokenText = myLexer.getTokenText();
    if (tokenText == null || !tokenText.startsWith("#{")) return false;

    addToken(parent);
    if (getTokenType() != STRING_TOKEN) return true;

    addToken(parent);
    if (getTokenType() == CssElementTypes.CSS_URL) {
      tokenText = myLexer.getTokenText();
      if (tokenText != null && tokenText.endsWith("}")) addToken(parent);
    }

    return true;
  }

  /**
   * Hook for subclasses with their own URI syntax; returning true skips the default string and URL
   * handling.
   */
  protected boolean parseUriContent(final CompositeElement parent) {
    return false;
  }

  private boolean parseUri(CompositeElement parent) {
    // Parses "url(...)" where the content is a string, the hook's syntax, the "#{...}" resource
    // form, or a raw URL token; otherwise an error is recorded before ')' is checked.
    if (getTokenType() != URI_START) return false;
    final CompositeElement uri = createCompositeElement(CssElementTypes.CSS_URI, parent);

    addToken(uri);
    addTokenOrError(uri, CssElementTypes.CSS_LPAREN, "'('", false);
    if (!parseUriContent(uri) && 
        !parseString(uri) &&
        !parseJsfResource(uri)) {
      if (getTokenType() == CssElementTypes.CSS_URL) {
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

  private boolean parseNumberTerm(final CompositeElement parent, final int minusPlusEndOffset) {
    if (getTokenType() != NUMBER) return false;
    // A sign separated from the number leaves the number for the next term and still reports
    // success. For "- 5" the sign ends at 1 and the number starts at 2, so the term holds only the
    // sign.
    if (minusPlusEndOffset != -1 && minusPlusEndOffset != myLexer.getTokenStart()) return true;
    final CompositeElement numberTerm = createCompositeElement(CssElementTypes.CSS_NUMBER_TERM, parent);
    final int numberEnd = myLexer.getTokenEnd();
    addToken(numberTerm);
    final IElementType tokenType = getTokenType();
    final int identStart = myLexer.getTokenStart();
    // A unit or '%' belongs to the number only when it touches it: "10px" has the number ending at
    // 2 and the identifier starting at 2, while "10 px" leaves "px" as a separate term.
    if ((isIdent() || tokenType == CssElementTypes.CSS_PERCENT) && numberEnd == identStart) {
      addToken(numberTerm);
    }
    skipWhitespace(numberTerm);
    return true;
  }

  /**
   * Single shared instance that tells MissingTokenInserter which tokens it may put back into the
   * tree.
   */
  public static final class WhiteSpaceAndCommentsProcessor extends DefaultWhiteSpaceTokenProcessorImpl {
    public static final TokenProcessor INSTANCE = new WhiteSpaceAndCommentsProcessor();

    private WhiteSpaceAndCommentsProcessor() {
    }

    protected boolean isInSet(final IElementType type) {
      return WHITE_SPACE_OR_COMMENT_BIT_SET.contains(type);
    }

    public boolean isTokenValid(final IElementType tokenType) {
      // A token is accepted only when it is in the whitespace-and-comment set and is not a bad
      // character.
      return tokenType != null && WHITE_SPACE_OR_COMMENT_BIT_SET.contains(tokenType) && tokenType != TokenType.BAD_CHARACTER;
    }
  }

  public static boolean isDoSyntaxErrorReporting() {
    return doSyntaxErrorReporting;
  }

  /**
   * Changes a static flag, so the setting applies to every parser instance, including ones already
   * running.
   */
  public static void setDoSyntaxErrorReporting(final boolean doSyntaxErrorReporting) {
    CssParser.doSyntaxErrorReporting = doSyntaxErrorReporting;
  }
}
