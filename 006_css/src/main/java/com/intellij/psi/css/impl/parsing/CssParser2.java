/*
 * Builds the CSS PSI tree by recursive descent over a PsiBuilder token stream: each parse method
 * opens a marker, consumes tokens and closes the marker with a CSS element type. A file root gets
 * only one collapsed CSS_STYLESHEET2 node covering every token. A CSS_STYLESHEET2 root runs the
 * full grammar: charset, SGML comment delimiters, imports, namespaces, then rulesets, @media,
 * @font-face, @page and other at-rules. Any other root parses a bare declaration list as inline
 * CSS. The builder in myBuilder and the parseInlineCss mode flag are shared by every helper. Most
 * helpers report a missing token without consuming it, so recovery relies on outer loops that skip
 * one token at a time, and the static doSyntaxErrorReporting flag silences reports for all
 * instances.
 */
package com.intellij.psi.css.impl.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssParser2 implements PsiParser {
  /**
   * Short aliases for CssElementTypes constants used by the grammar below; other types are
   * referenced directly.
   */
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
   * Localized text for 'an identifier', fetched once when the class loads and reused inside the
   * 'expected' error messages.
   */
  private static final String IDENTIFIER = CssBundle.message("an.identifier");
  /**
   * Set to true only by parse for a root other than the stylesheet types, and never cleared. In
   * that mode braces around the declaration list are optional, declarations are not scanned ahead
   * for unclosed blocks, and a missing '}' is not reported.
   */
  private boolean parseInlineCss;

  /** Flag to check whether particular syntax error checks should be done during parsing. */
  private static boolean doSyntaxErrorReporting = true;

  /**
   * Assigned only in the non-file branch of parse; every helper reads it, so none may run before
   * that assignment.
   */
  private PsiBuilder myBuilder;

  protected final PsiBuilder builder() {
    return myBuilder;
  }

  @Nullable
  protected final IElementType getTokenType() {
    return myBuilder.getTokenType();
  }

  @Nullable
  protected final String getTokenText() {
    return myBuilder.getTokenText();
  }

  public final void addToken() {
    myBuilder.advanceLexer();
  }

  @NotNull
  public ASTNode parse(final IElementType root, final PsiBuilder builder) {
    final PsiBuilder.Marker rootMarker = builder.mark();
    // A file root is not parsed here: every token goes into one marker that collapse turns into a
    // single CSS_STYLESHEET2 leaf.
    if (root instanceof IFileElementType) {
      PsiBuilder.Marker styleSheet = builder.mark();
      while (builder.getTokenType() != null) builder.advanceLexer();
      styleSheet.collapse(CssElementTypes.CSS_STYLESHEET2);
      // The left binder returning 0 and the right binder returning tokens.size() pull all leading
      // and trailing whitespace and comments into that leaf, so it spans the whole text.
      styleSheet.setCustomEdgeTokenBinders(new WhitespacesAndCommentsBinder() {
        public int getEdgePosition(final List<IElementType> tokens, final boolean atStreamEdge, final TokenTextGetter getter) {
          return 0;
        }
      }, new WhitespacesAndCommentsBinder() {
        public int getEdgePosition(final List<IElementType> tokens, final boolean atStreamEdge, final TokenTextGetter getter) {
          return tokens.size();
        }
      });
    }
    else {
      // The builder is stored only on this path, because the collapsed-file path above calls no
      // helper methods.
      myBuilder = builder;
      builder.setDebugMode(true);
      // Order matters: imports and namespaces form their own lists only when their keyword is the
      // current token at that point. Everything after that goes to the general ruleset loop, where
      // a late @import is still parsed as an import.
      if (root == CssElementTypes.CSS_STYLESHEET2) {
        parseCharset();
        skipSgmlCommentDelimiters();
        parseImportList();
        parseNamespaceList();
        parseRulesetList(false);
      }
      else {
        // Any other root means inline mode: no selectors, just declarations with optional
        // surrounding braces.
        parseInlineCss = true;
        parseDeclarationBlock();
      }
    }

    rootMarker.done(root);
    return builder.getTreeBuilt();
  }

  /**
   * Only advances one token; PsiBuilder already moves past whitespace and comment tokens by
   * itself, so no extra skipping is needed.
   */
  public void addTokenAndSkipWhitespace() {
    addToken();
  }

  protected final PsiBuilder.Marker createCompositeElement() {
    return myBuilder.mark();
  }

  /**
   * Tokens that may begin a type selector: element name, universal '*', or a bad character.
   * Accepting the last one places stray input inside a selector node instead of the ruleset loop's
   * skip path.
   */
  protected boolean isSimpleSelectorStart() {
    final IElementType tokenType = getTokenType();
    return tokenType == IDENT || tokenType == CssElementTypes.CSS_ASTERISK || tokenType == CssElementTypes.CSS_BAD_CHARACTER;
  }

  /**
   * Adds tokens that can start a selector without an element name: class, id, pseudo, attribute
   * and a leading namespace pipe. parseRulesetListItem, parseSelectorList and parseSelector use it
   * to decide whether another selector follows.
   */
  protected boolean isRulesetStart() {
    final IElementType type = getTokenType();
    return isSimpleSelectorStart() || type == PERIOD || type == HASH || type == COLON || type == LBRACKET ||
           type == CssElementTypes.CSS_PIPE;
  }

  /**
   * XHTML_END_TAG_START counts as end of input, so every loop that checks isDone stops at that
   * token rather than consuming it.
   */
  public boolean isDone() {
    final IElementType tokenType = getTokenType();
    return tokenType == null || tokenType == CssElementTypes.XHTML_END_TAG_START;
  }
  
  @Nullable
  protected void createErrorElement(String message) {
    // With reporting off nothing is recorded, and the position of the builder is unchanged either
    // way.
    if (!doSyntaxErrorReporting) return;
    myBuilder.error(message);
  }

  @Nullable
  protected PsiBuilder.Marker createRootErrorElement() {
    // Returns null when reporting is off, so every caller must null-check before calling error on
    // the marker.
    if (!doSyntaxErrorReporting) return null;
    return myBuilder.mark();
  }

  /**
   * Consumes the token only when it matches; on mismatch it records an error at the current
   * position and leaves the token for the caller. The skipWhitespace argument is not read.
   */
  protected void addTokenOrError(final IElementType expectedTokenType, final String message, final boolean skipWhitespace) {
    if (getTokenType() == expectedTokenType) {
      addToken();
    } else {
      createErrorElement(CssBundle.message("expected", message));
    }
  }

  protected void addSemicolonOrError() {
    addTokenOrError(SEMICOLON, "';'", true);
  }

  protected void addIdentOrError(boolean skipWhitespace) {
    addTokenOrError(IDENT, IDENTIFIER, skipWhitespace);
  }

  private void addRParenOrError() {
    addTokenOrError(RPAREN, "')'", true);
  }

  /**
   * Consumes a run of SGML comment open/close tokens, but stops in front of a close token once an
   * open token was consumed in the same call. Example: '<!-- -->' consumes '<!--' and returns at
   * '-->'; the ruleset loop then sees that CDC and returns true, and the next call here consumes
   * it with seenCDO reset.
   */
  protected void skipSgmlCommentDelimiters() {
    boolean seenCDO = false;
    while (true) {
      final IElementType tokenType = getTokenType();
      if (tokenType != CssElementTypes.CSS_CDO && tokenType != CssElementTypes.CSS_CDC) return;
      if (tokenType == CssElementTypes.CSS_CDO) {
        seenCDO = true;
      } else if (tokenType == CssElementTypes.CSS_CDC && seenCDO) {
        return;
      }
      addToken();
    }
  }

  /**
   * stopOnRBrace lets a caller end the list at '}' instead of treating it as a stray brace; parse
   * passes false.
   */
  protected void parseRulesetList(final boolean stopOnRBrace) {
    PsiBuilder.Marker rulesetList = createCompositeElement();
    while (parseRulesetListItem(stopOnRBrace)) {
      skipSgmlCommentDelimiters();
    }
    rulesetList.done(CssElementTypes.CSS_RULESET_LIST);
  }

  protected boolean parseRulesetListItem(final boolean stopOnRBrace) {
    // Tries each construct in turn; outside inline mode a bare '{...}' is parsed as an anonymous
    // declaration block. When nothing matches, one token is skipped, or none for end of input, a
    // stopping '}' or a CDC, so the outer loop always progresses or ends.
    if (!parseStylesheetItem() && !parseMedia() && !parseFontFace() && (parseInlineCss || !parseDeclarationBlock())) {
      if (isDone()) return false;
      if (stopOnRBrace && getTokenType() == RBRACE) return false;
      if (getTokenType() == CssElementTypes.CSS_CDC) return true;
      // A stray '}' outside inline mode is wrapped in an error saying '{' was expected; other
      // unparsable tokens are skipped silently and stay plain children of the ruleset list.
      if (!parseInlineCss && getTokenType() == RBRACE) {
        PsiBuilder.Marker errorElement = createRootErrorElement();
        addToken();
        if (errorElement != null) errorElement.error(CssBundle.message("expected", "'{'"));
      } else {
        addToken();
      }
    }
    return true;
  }

  /**
   * Runs only at the start of a stylesheet; a CHARSET_SYM anywhere later is skipped by the ruleset
   * loop. A missing string gets no error of its own, only a missing ';' does.
   */
  private void parseCharset() {
    if (getTokenType() != CssElementTypes.CSS_CHARSET_SYM) return;
    final PsiBuilder.Marker charset = createCompositeElement();
    addTokenAndSkipWhitespace();
    parseString();
    addSemicolonOrError();
    charset.done(CssElementTypes.CSS_CHARSET);
  }

  private void parseBadAtRule() {
    PsiBuilder.Marker badAtRule = createCompositeElement();
    addToken();
    while (!isDone() && !parseBlock()) {
      if (getTokenType() == SEMICOLON) {
        addTokenAndSkipWhitespace();
        break;
      }
      addToken();
    }
    badAtRule.done(CssElementTypes.CSS_BAD_AT_RULE);
  }

  /**
   * Consumes a brace-balanced block by recursing on nested '{', without building any inner
   * structure; an unclosed block runs to end of input.
   */
  private boolean parseBlock() {
    if (getTokenType() != LBRACE) return false;
    PsiBuilder.Marker block = createCompositeElement();
    addToken();
    while (!isDone()) {
      if (getTokenType() == RBRACE) {
        addTokenAndSkipWhitespace();
        break;
      }
      if (parseBlock()) continue;
      addToken();
    }
    block.done(CssElementTypes.CSS_BLOCK);
    return true;
  }

  protected boolean parseFontFace() {
    if (getTokenType() != CssElementTypes.CSS_FONTFACE_SYM) return false;
    PsiBuilder.Marker fontFace = createCompositeElement();
    addTokenAndSkipWhitespace();
    parseDeclarationBlock();
    fontFace.done(CssElementTypes.CSS_FONTFACE);
    return true;
  }

  private void parseImportList() {
    if (getTokenType() != IMPORT_SYM) return;
    PsiBuilder.Marker importList = createCompositeElement();
    while (parseImport()) {
      skipSgmlCommentDelimiters();
    }
    importList.done(CssElementTypes.CSS_IMPORT_LIST);
  }

  /**
   * Same shape as the import list; the marker variable is named importList but the node type is
   * CSS_NAMESPACE_LIST.
   */
  private void parseNamespaceList() {
    if (getTokenType() != CssElementTypes.CSS_NAMESPACE_SYM) return;
    PsiBuilder.Marker importList = createCompositeElement();
    while (parseNamespace()) {
      skipSgmlCommentDelimiters();
    }
    importList.done(CssElementTypes.CSS_NAMESPACE_LIST);
  }

  private boolean parseNamespace() {
    if (getTokenType() != CssElementTypes.CSS_NAMESPACE_SYM) return false;
    PsiBuilder.Marker namespace = createCompositeElement();
    addTokenAndSkipWhitespace();
    if (getTokenType() == IDENT) {
      addIdentOrError(true);
    }
    if (!parseUriOrString()) {
      createErrorElement(CssBundle.message("expected.a.uri.or.a.string"));
    }
    addSemicolonOrError();
    namespace.done(CssElementTypes.CSS_NAMESPACE);
    return true;
  }

  /**
   * url(...) is tried before a plain string; each helper consumes nothing when its first token
   * does not match.
   */
  private boolean parseUriOrString() {
    return parseUri() || parseString();
  }

  private boolean parseString() {
    if (getTokenType() != STRING_TOKEN) return false;
    PsiBuilder.Marker string = createCompositeElement();
    addTokenAndSkipWhitespace();
    string.done(CssElementTypes.CSS_STRING);
    return true;
  }

  /**
   * The media list after the location is always parsed and may be empty, since its first query is
   * optional.
   */
  private boolean parseImport() {
    if (getTokenType() != IMPORT_SYM) return false;
    PsiBuilder.Marker anImport = createCompositeElement();
    addTokenAndSkipWhitespace();
    if (!parseUriOrString()) {
      createErrorElement(CssBundle.message("expected.a.uri.or.a.string"));
    }
    parseMediumList();
    addSemicolonOrError();
    anImport.done(CssElementTypes.CSS_IMPORT);
    return true;
  }

  protected boolean parseStylesheetItem() {
    if (parseRuleset()) return true;
    final IElementType tokenType = getTokenType();
    if (tokenType == CssElementTypes.CSS_PAGE_SYM) {
      parsePage();
      return true;
    }
    if (tokenType == CssElementTypes.CSS_IMPORT_SYM) {
      parseImport();
      return true;
    }
    if (tokenType == CssElementTypes.CSS_ATKEYWORD) {
      if (!parseAtRule()) parseBadAtRule();
      return true;
    }
    return false;
  }

  /**
   * Extension point: returns false here, so every generic at-keyword becomes a bad at-rule unless
   * a subclass parses it.
   */
  protected boolean parseAtRule() {
    return false;
  }

  private void parsePage() {
    PsiBuilder.Marker page = createCompositeElement();
    addTokenAndSkipWhitespace();
    if (getTokenType() == IDENT) {
      addToken();
    }
    parsePseudoPage();
    parseDeclarationBlock();
    page.done(CssElementTypes.CSS_PAGE);
  }

  /**
   * After ':' an identifier is required; a missing one is reported without consuming.
   */
  private void parsePseudoPage() {
    if (getTokenType() != COLON) return;
    PsiBuilder.Marker pseudoPage = createCompositeElement();
    addToken();
    addIdentOrError(false);
    pseudoPage.done(CssElementTypes.CSS_PSEUDO_PAGE);
  }

  /**
   * Parses a declaration block, which is collapsed into a single node afterwards.
   * When a declaration is not followed by a semicolon, the parser looks ahead for the next
   * selector start or brace; if a new block starts there, the current block is ended with an error.
   */
  protected boolean parseDeclarationBlock() {
    // Stays null in inline mode, so nothing is collapsed there and the declarations become direct
    // children of the caller's node.
    PsiBuilder.Marker declarationBlock = null;
    IElementType currentTokenType = getTokenType();
    if (!parseInlineCss) {
      if (currentTokenType != LBRACE) return false;
      declarationBlock = createCompositeElement();
      addTokenAndSkipWhitespace();
    } else if (currentTokenType == LBRACE) addTokenAndSkipWhitespace();
    try {
      // parseSingleDeclarationInBlock returns true for nearly every token, including '}' and ';',
      // so the loop normally ends through one of the returns below. It exits via the while
      // condition only after that method has already reported an error.
      while (parseSingleDeclarationInBlock()) {
        // Marker placed after each declaration so the scan below can be undone with rollbackTo.
        PsiBuilder.Marker position = myBuilder.mark();
        if (isSemicolonRequired()) {
          // Normal end of a block: in '{ color: red; }' the ';' is consumed at the bottom. The
          // next round sees '}', the scan stops at it at once, and the skip loop below consumes
          // '}' and returns.
          if (getTokenType() != SEMICOLON) {
            if (!parseInlineCss) {
              // Lookahead only: scans to the next ';', brace, '.' or '#'. Stopping at '.', '#' or
              // '{' means a new selector or block seems to start, so the position is restored and
              // the block ends with a "'}' expected" error, consuming nothing.
              while (true) {
                if (isDone()) break;
                final IElementType tt = getTokenType();
                if (tt == PERIOD || tt == HASH || tt == SEMICOLON || tt == LBRACE || tt == RBRACE) break;
                myBuilder.advanceLexer();
              }
              if (getTokenType() == HASH || getTokenType() == PERIOD || getTokenType() == LBRACE) {
                position.rollbackTo();
                position = null;
                createErrorElement(CssBundle.message("expected", "'}'"));
                return true;
              }
              position.rollbackTo();
              position = null;
            }

            // Skips tokens after a declaration lacking ';' up to the next ';'. End of input
            // reports a missing '}' (not in inline mode); a '}' outside inline mode closes the
            // block and is consumed.
            while (true) {
              if (isDone()) {
                if (!parseInlineCss) {
                  createErrorElement(CssBundle.message("expected", "'}'"));
                }
                if (position != null) position.drop();
                return true;
              }

              IElementType tokenType = getTokenType();
              if (!parseInlineCss && tokenType == RBRACE) {
                if (position != null) position.drop();
                addTokenAndSkipWhitespace();
                return true;
              }
              if (tokenType != SEMICOLON) {
                addToken();
              } else {
                break;
              }
            }
          }
          // Consumes the ';' that ended the declaration or the skip loop.
          addTokenAndSkipWhitespace();
        }
        if (position != null) position.drop();
      }
      return true;
    } finally {
      // Runs on every return path, including the early ones inside the loop, so a non-null block
      // marker is always closed; collapse makes it one leaf of type CSS_DECLARATION_BLOCK2.
      if (declarationBlock != null) declarationBlock.collapse(CssElementTypes.CSS_DECLARATION_BLOCK2);
    }
  }

  /**
   * Extension point; returning false would skip both the ';' check and the closing-brace handling
   * after each declaration.
   */
  protected boolean isSemicolonRequired() {
    return true;
  }

  protected boolean parseSingleDeclarationInBlock() {
    // Handles declarations starting with a name-like token. Outside inline mode the whole
    // declaration is first scanned ahead and rolled back, so one that reaches '{' before ';' or
    // '}' is treated as a block that was never closed.
    if (getTokenType() == IDENT || getTokenType() == NUMBER || getTokenType() == HASH || getTokenType() == CssElementTypes.CSS_BAD_CHARACTER) {
      // look ahead to the end of the declaration; reaching '{' means the block was left unclosed
      if (!parseInlineCss) {
        PsiBuilder.Marker position = myBuilder.mark();
        // Depth of parentheses inside an expression(...) value, so ';' or braces nested there do
        // not end the scan. Example: EXPRESSION, '(', '(', ')', ')', ';' sets depth 1, rises to 2,
        // falls back to 0 and stops at ';'.
        int insideExpression = 0;
        while (true) {
          myBuilder.advanceLexer();
          if (isDone()) break;
          final IElementType tt = getTokenType();
          if (insideExpression == 0 && tt == CssElementTypes.CSS_EXPRESSION) {
            // The token after EXPRESSION is checked here and passed by the next advance, so the
            // opening '(' is counted once.
            myBuilder.advanceLexer();
            if (getTokenType() == CssElementTypes.CSS_LPAREN) {
              insideExpression = 1;
            }
          } else {
            if (insideExpression > 0) {
              if (tt == CssElementTypes.CSS_LPAREN) {
                insideExpression++;
              } else if (tt == CssElementTypes.CSS_RPAREN) {
                insideExpression--;
              }
            }
            if (insideExpression == 0 && (tt == SEMICOLON || tt == LBRACE || tt == RBRACE)) {
              break;
            }
          }
        }
        if (getTokenType() == LBRACE) {
          position.rollbackTo();
          createErrorElement(CssBundle.message("expected", "'}'"));
          return false;
        }
        position.rollbackTo();
      }
      parseDeclaration(false);
    }
    // Also checked right after a declaration parsed above, so a '*' or '-' immediately following
    // it starts another declaration in the same round.
    if (getTokenType() == ASTERISK || getTokenType() == CssElementTypes.CSS_MINUS) {
      if (!parseInlineCss) {
        // we have to check for following ident instead of colon;
        // otherwise, when we have "*font-family:" written, we can not
        // determine whether it is errorneous "*font-family" declaration
        // or perfectly good IE hack declaration "*font : value";
        final IElementType type = myBuilder.lookAhead(1);
        // lookAhead(1) gives null at end of input; in that case the prefixed declaration is still
        // parsed.
        if (type != null && type != IDENT) {
          createErrorElement(CssBundle.message("expected", "'}'"));
          return false;
        }
      }
      parseDeclaration(true);
    }
    return true;
  }

  /**
   * Builds one CSS_DECLARATION: property name, ':', term list and optional !important. The name
   * token is consumed even when it has the wrong type, so the caller never loops on it.
   */
  private void parseDeclaration(boolean asteriskDeclaration) {
    final PsiBuilder.Marker declaration = createCompositeElement();

    boolean filter = false;
    if (asteriskDeclaration) {
      addToken(); // asterisk or "-"
      // The token after the prefix is taken as the name whatever its type.
      if (getTokenType() != null) {
        addTokenAndSkipWhitespace();
      }
    }
    else {
      boolean error = false;
      if (IDENT != getTokenType() && HASH != getTokenType()) {
        createErrorElement(CssBundle.message("expected", "property name"));
        error = true;
      }
      addToken();
      // When an invalid first token is followed by an identifier, both are taken as the faulty
      // name.
      if (error && IDENT == getTokenType()) {
        addToken();
      }
    }

    addTokenOrError(COLON, "':'", true);

    if (filter) {
      parseFilterTermList();
    } else {
      parseTermList(true);
    }
    // IMPORTANT is a single token and is consumed only right after the terms.
    if (getTokenType() == IMPORTANT) {
      addTokenAndSkipWhitespace();
    }
    declaration.done(CssElementTypes.CSS_DECLARATION);
  }

  /**
   * Outside inline mode a ruleset without a following '{' keeps just its selector list, because
   * parseDeclarationBlock then consumes nothing.
   */
  protected boolean parseRuleset() {
    if (!isRulesetStart()) return false;
    final PsiBuilder.Marker ruleset = createCompositeElement();
    parseSelectorList();
    parseDeclarationBlock();
    ruleset.done(CssElementTypes.CSS_RULESET);
    return true;
  }

  protected boolean parseMedia() {
    if (getTokenType() != CssElementTypes.CSS_MEDIA_SYM) return false;
    final PsiBuilder.Marker media = createCompositeElement();
    addTokenAndSkipWhitespace();
    parseMediumList();
    addTokenOrError(LBRACE, "'{'", true);
    while (parseStylesheetItem()) {
    }
    addTokenOrError(RBRACE, "'}'", false);
    media.done(CssElementTypes.CSS_MEDIA);
    return true;
  }

  private void parseMediumList() {
    final PsiBuilder.Marker mediumList = createCompositeElement();
    parseMediaQuery(false);
    while (getTokenType() == COMMA) {
      addTokenAndSkipWhitespace();
      parseMediaQuery(true);
    }
    mediumList.done(CssElementTypes.CSS_MEDIUM_LIST);
  }

  private void parseMediaQuery(boolean required) {
    if (getTokenType() != IDENT && getTokenType() != CssElementTypes.CSS_LPAREN) {
      if (required) {
        createErrorElement(CssBundle.message("expected", "'(' or " + IDENTIFIER));
      }
      return;
    }

    final PsiBuilder.Marker mediaQuery = createCompositeElement();
    // A leading 'not' or 'only' is consumed before the media type.
    if (getTokenType() == IDENT) {
      CharSequence s = getTokenText();
      if ("not".equals(s) || "only".equals(s)) {
        addTokenAndSkipWhitespace();
      }
    }

    if (getTokenType() == IDENT) {
      addTokenAndSkipWhitespace();
      // The 'and' keyword is matched by text on whatever token follows the media type.
      if ("and".equals(getTokenText())) {
        addTokenAndSkipWhitespace();
        parseMediaExpressionList();
      }
    } else if (getTokenType() == CssElementTypes.CSS_LPAREN) {
      parseMediaExpressionList();
    }
    mediaQuery.done(CssElementTypes.CSS_MEDIA_QUERY);
  }

  private void parseMediaExpressionList() {
    final PsiBuilder.Marker expList = createCompositeElement();
    while (true) {
      parseMediaExpression();
      // Continues while the current token is an identifier or has the text 'and', consuming it as
      // the connector; at end of input getTokenText is null and the loop stops.
      if (getTokenType() != IDENT && !"and".equals(getTokenText())) {
        break;
      }
      addTokenAndSkipWhitespace();
    }
    expList.done(CssElementTypes.CSS_MEDIA_EXPRESSION_LIST);
  }

  private void parseMediaExpression() {
    final PsiBuilder.Marker mediaExp = createCompositeElement();
    // Each piece is reported but not consumed if missing, so '(width)' and '(width: 10px)' both
    // parse; the value goes through the strict term list.
    addTokenOrError(CssElementTypes.CSS_LPAREN, "'('", true);
    addIdentOrError(true);
    if (getTokenType() == COLON) {
      addTokenAndSkipWhitespace();
      parseTermList(true);
    }
    addTokenOrError(CssElementTypes.CSS_RPAREN, "')'", true);
    mediaExp.done(CssElementTypes.CSS_MEDIA_EXPRESSION);
  }

  protected void parseSelectorList() {
    final PsiBuilder.Marker selectorList = createCompositeElement();
    while (true) {
      parseSelector();
      // A comma followed by something that cannot start a selector ends the list with the comma
      // already consumed.
      if (getTokenType() != COMMA) break;
      addTokenAndSkipWhitespace();
      if (!isRulesetStart()) break;
    }    
    selectorList.done(CssElementTypes.CSS_SELECTOR_LIST);
  }

  protected void parseSelector() {
    final PsiBuilder.Marker selector = createCompositeElement();
    while (true) {
      parseSimpleSelector();
      IElementType tokenType = getTokenType();
      // Descendant combinators have no token: without '>', '+' or '~' the loop continues only if
      // the next token can start another simple selector. A consumed combinator is always followed
      // by another simple-selector attempt.
      if (tokenType != CssElementTypes.CSS_GT && tokenType != PLUS && tokenType != TILDA) {
        if (!isRulesetStart()) break;
      } else {
        addTokenAndSkipWhitespace();
      }
    }
    selector.done(CssElementTypes.CSS_SELECTOR);
  }

  private void parseSimpleSelector() {
    final PsiBuilder.Marker simpleSelector = createCompositeElement();
    boolean hasPrefix = false;
    // The element name, '*' or bad character is optional; hasPrefix tells the suffix list whether
    // whitespace right after it ends this simple selector.
    if (isSimpleSelectorStart()) {
      addToken();
      hasPrefix = true;
    }
    // '|' with an identifier after it forms the namespace-qualified name, so IDENT '|' IDENT
    // consumes all three here.
    if (getTokenType() == CssElementTypes.CSS_PIPE) {
      addToken();
      addIdentOrError(true);
    }
    parseSelectorSuffixList(hasPrefix);
    simpleSelector.done(CssElementTypes.CSS_SIMPLE_SELECTOR);
  }
  
  protected void parseSelectorSuffixList(final boolean hasPrefix) {
    final PsiBuilder.Marker selectorSuffixList = createCompositeElement();
    // Whitespace after an element name means the next token belongs to the following compound
    // selector, so an empty suffix list is closed at once.
    if (hasPrefix && getTokenType() != TokenType.BAD_CHARACTER && hasWhitespaceBefore()) {
      selectorSuffixList.done(CssElementTypes.CSS_SELECTOR_SUFFIX_LIST);
      // Custom binders fix where this empty node sits relative to the surrounding whitespace
      // instead of the default binding.
      selectorSuffixList.setCustomEdgeTokenBinders(emptyBefore, emptyBeforeR);
      return;
    }
    while (true) {
      // Class, id and pseudo suffixes end the list when whitespace comes before the next token; an
      // attribute suffix does not check this.
      if (parseClass() || parseIdSelector() || parsePseudo()) {
        if (hasWhitespaceBefore()) {
          break;
        }
      }
      else if (!parseAttribute()) {
        // TokenType.BAD_CHARACTER is wrapped in an error and consumed only while reporting is on;
        // with reporting off it is left for the caller.
        if (getTokenType() == TokenType.BAD_CHARACTER) {
        PsiBuilder.Marker element = createRootErrorElement();
        if (element != null) {
          addToken();
          element.error(CssBundle.message("expected", "valid token"));
        }
        }
        break;
      }
    }
    selectorSuffixList.done(CssElementTypes.CSS_SELECTOR_SUFFIX_LIST);
  }

  private boolean hasWhitespaceBefore() {
    // getTokenType is called for its side effect of moving past whitespace, so rawLookup(-1)
    // inspects the raw token just before the current significant one.
    myBuilder.getTokenType();
    return myBuilder.rawLookup(-1) == CssElementTypes.CSS_WHITE_SPACE;
  }

  /**
   * Left binder returning 0: the node starts before all preceding whitespace and comments.
   */
  private final WhitespacesAndCommentsBinder emptyBefore = new WhitespacesAndCommentsBinder() {
    public int getEdgePosition(final List<IElementType> tokens, final boolean atStreamEdge, final TokenTextGetter getter) {
      return 0;
    }
  };

  /**
   * Right binder: a single whitespace token is left outside the node at position 0; any other run
   * is taken inside.
   */
  private final WhitespacesAndCommentsBinder emptyBeforeR = new WhitespacesAndCommentsBinder() {
    public int getEdgePosition(final List<IElementType> tokens, final boolean atStreamEdge, final TokenTextGetter getter) {
      if (tokens.size() == 1 && tokens.get(0) == CssElementTypes.CSS_WHITE_SPACE) return 0;
      return tokens.size();
    }
  };

  private boolean parseIdSelector() {
    if (getTokenType() != HASH) return false;
    final PsiBuilder.Marker idSelector = createCompositeElement();
    addToken();
    idSelector.done(CssElementTypes.CSS_ID_SELECTOR);
    return true;
  }

  /**
   * Parses '[' name [operator value] ']'; a missing closing bracket is reported, not consumed.
   */
  private boolean parseAttribute() {
    if (getTokenType() != LBRACKET) return false;
    final PsiBuilder.Marker attribute = createCompositeElement();
    addTokenAndSkipWhitespace();
    addIdentOrError(true);
    parseAttributeRSide();
    addTokenOrError(CssElementTypes.CSS_RBRACKET, "']'", false);
    attribute.done(CssElementTypes.CSS_ATTRIBUTE);
    return true;
  }

  /**
   * Without one of these match operators the attribute has no right side and nothing is consumed.
   */
  private void parseAttributeRSide() {
    IElementType type = getTokenType();
    if (type != CssElementTypes.CSS_EQ && type != CssElementTypes.CSS_BEGINS_WITH && type != CssElementTypes.CSS_ENDS_WITH &&
        type != CssElementTypes.CSS_CONTAINS && type != CssElementTypes.CSS_BEGINS_WITH && type != CssElementTypes.CSS_INCLUDES &&
        type != CssElementTypes.CSS_DASHMATCH)
      return;
    final PsiBuilder.Marker attributeRSide = createCompositeElement();
    addTokenAndSkipWhitespace();
    if (!parseString()) {
      if (getTokenType() == IDENT) {
        addTokenAndSkipWhitespace();
      } else {
        createErrorElement(CssBundle.message("expected.a.string.or.an.identifier"));
      }
    }
    attributeRSide.done(CssElementTypes.CSS_ATTRIBUTE_RSIDE);
  }

  /**
   * The fixed names plus vendor-specific ones accepted by CssElementDescriptorFactory.
   */
  private static boolean isPseudoElement(@NonNls String tokenText) {
    return "before".equals(tokenText) || "after".equals(tokenText) || "first-letter".equals(tokenText) ||
           "first-line".equals(tokenText) || "selection".equals(tokenText) || "lang".equals(tokenText) ||
           CssElementDescriptorFactory.isVendorSpecificElement(tokenText);
  }

  private boolean parsePseudo() {
    if (getTokenType() != COLON) return false;
    final PsiBuilder.Marker pseudo = createCompositeElement();
    addToken();
    // Set when '::' is followed by a name that is not a pseudo-element; the error is reported
    // after the node type is chosen.
    boolean notAnElement = false;
    if (getTokenType() == COLON) {
      addToken();
      if (!isPseudoElement(getTokenText())) {
        notAnElement = true;
      }
    }
    final IElementType type;
    IElementType tokenType = getTokenType();
    String tokenText = getTokenText();
    // The node type depends only on the name, so ':before' with one colon is also a
    // pseudo-element, and '::' with an unknown name stays a pseudo-class.
    if (tokenType == IDENT  && isPseudoElement(tokenText)) {
      type = CssElementTypes.CSS_PSEUDO_ELEMENT;
    } else {
      type = CssElementTypes.CSS_PSEUDO_CLASS;
    }
    if (notAnElement) {
      createErrorElement(CssBundle.message("expected", "'first-line' or 'first-letter' or 'before' or 'after'"));
    }
    if (tokenType == IDENT) {
      addToken();
      // 'lang' as a plain identifier expects '(', an identifier and ')' to follow, each reported
      // if missing.
      if ("lang".equals(tokenText)) {
        parseLang();
      }
    } else if (tokenType == FUNCTION_TOKEN) {
      parsePseudoFunction();
    } else {
      // No name after the colon: reported, and nothing beyond the colon or colons is consumed.
      createErrorElement(CssBundle.message("expected", IDENTIFIER));
    }
    pseudo.done(type);
    return true;
  }

  private void parseLang() {
    addTokenOrError(CssElementTypes.CSS_LPAREN, "'('", false);
    addTokenOrError(CssElementTypes.CSS_IDENT, CssBundle.message("an.identifier"), false);
    addRParenOrError();
  }

  /**
   * The identifier after '.' is reported but not consumed when missing.
   */
  protected boolean parseClass() {
    if (getTokenType() != PERIOD) return false;
    final PsiBuilder.Marker cssClass = createCompositeElement();
    addToken();
    addIdentOrError(false);
    cssClass.done(CssElementTypes.CSS_CLASS);
    return true;
  }

  private void createTermExpectedErrorElement() {
    createErrorElement(CssBundle.message("a.term.expected"));
  }

  private void parseFilterTermList() {
    parseTermList(false);
  }

  // Marks all remaining tokens as a single error.
  public void parseTermList() {
    // Does nothing at end of input; with reporting off the tokens are still consumed, just without
    // the error wrapper.
    if (getTokenType() == null) return;

    PsiBuilder.Marker errorElement = createRootErrorElement();
    while (getTokenType() != null) {
      addToken();
    }
    if (errorElement != null) errorElement.error(CssBundle.message("unexpected.token"));
  }

  protected void parseTermList(boolean strict) {
    parseTermList(strict, false);
  }
  
  /**
   * Terms optionally separated by ',' or '/'. Example: '1px 2px / 3px;' gives three terms and
   * stops at ';'. A missing first term is reported without consuming.
   */
  private void parseTermList(final boolean strict, boolean nameValuePairSyntax) {
    final PsiBuilder.Marker termList = createCompositeElement();
    boolean taken = parseTerm(strict, nameValuePairSyntax);
    if (!taken) {
      createTermExpectedErrorElement();
    }
    while (true) {
      IElementType type = getTokenType();
      if (type == COMMA || type == CssElementTypes.CSS_SLASH) {
        addTokenAndSkipWhitespace();
      }
      if (!parseTerm(strict, nameValuePairSyntax)) {
        type = getTokenType();
        // Tokens that end a value stop the list; any other unparsable token is consumed one at a
        // time so the loop progresses, with an error only in strict mode.
        if (isDone() || type == SEMICOLON || type == RBRACE || type == IMPORTANT || type == RPAREN) break;
        if (strict) createTermExpectedErrorElement();
        addToken();
      }
    }
    termList.done(CssElementTypes.CSS_TERM_LIST);
  }

  
  @Nullable
  protected boolean _parseTerm(final boolean strict, boolean nameValuePairSyntax) {
    IElementType tokenType = getTokenType();
    // Tokens that can start a term; anything else returns false without creating a node, which
    // callers use to detect the end of a value.
    if (tokenType != IDENT && tokenType != HASH &&
        tokenType != NUMBER && tokenType != MINUS && tokenType != PLUS &&
        tokenType != STRING_TOKEN &&
        tokenType != URI_START &&
        tokenType != FUNCTION_TOKEN && tokenType != CssElementTypes.CSS_EXPRESSION) return false;
    final PsiBuilder.Marker term = createCompositeElement();
    int minusOrPlusEndOffset = -1;
    if (tokenType == MINUS || tokenType == PLUS) {
      // rawTokenTypeStart(1) is where the raw token after the sign begins, i.e. the end of the
      // sign; parseNumberTerm compares it with the number's offset.
      minusOrPlusEndOffset = myBuilder.rawTokenTypeStart(1);
      addToken();
    }
    tokenType = getTokenType();
    if (tokenType == IDENT || tokenType == HASH) {
      addTokenAndSkipWhitespace();
      // With name-value syntax, 'name = term' becomes one term holding a nested term.
      if (nameValuePairSyntax && getTokenType() == CssElementTypes.CSS_EQ) {
        addTokenAndSkipWhitespace();
        parseTerm(strict);
      }
    } else if (parseUri() || parseNumberTerm(minusOrPlusEndOffset) || parseString() || parseFunction(strict) || parseExpression()) {
    } else if (tokenType != null) {
      createErrorElement(CssBundle.message("unexpected.token"));
      addToken();
    }
    term.done(CssElementTypes.CSS_TERM);
    return true;
  }

  private boolean parseTerm(final boolean strict) {
    return parseTerm(strict, false);
  }
  
  private boolean parseTerm(final boolean strict, boolean nameValuePairSyntax) {
    return _parseTerm(strict, nameValuePairSyntax);
  }

  /**
   * After the EXPRESSION token, the rest of the value is consumed by parseExpressionTokenList.
   */
  private boolean parseExpression() {
    if (getTokenType() != CssElementTypes.CSS_EXPRESSION) return false;
    PsiBuilder.Marker expression = createCompositeElement();
    addTokenAndSkipWhitespace();
    parseExpressionTokenList();
    expression.done(CssElementTypes.CSS_EXPRESSION);
    return true;
  }
  
  private static boolean isCssExpressionType(final IElementType type) {
    return 
        type == CssElementTypes.CSS_COLON ||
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
   * openParen counts bare parentheses, and the list ends when a ')' brings the count back to zero.
   * Example: '(', IDENT, ')' counts 1, parses the identifier as a term, returns to 0 and stops.
   */
  private void parseExpressionTokenList() {
    int openParen = 0;
    boolean afterFunction = false;
    while (true) {
      IElementType type = getTokenType();
      if (isCssExpressionType(type)) {
        addTokenAndSkipWhitespace();
        // After a function token, ';' and '}' no longer end the list; only a balancing ')' or end
        // of input does.
        if (type == CssElementTypes.CSS_FUNCTION_TOKEN) {
          afterFunction = true;
        }
        continue;
      }
      else if (parseTerm(false, false)) {
        continue;
      }
      
      type = getTokenType();
      if (type == CssElementTypes.CSS_LPAREN) {
        openParen++;
        addToken();
        continue;
      }
      else if (type == CssElementTypes.CSS_RPAREN) {
        openParen--;
        addToken();
        if (openParen != 0) continue;
      }
      else if (isDone() || ((type == SEMICOLON || type == RBRACE) && !afterFunction)) {
        if (openParen > 0) {
          addRParenOrError();
        }
      }
      else {
        // Any other token is consumed as part of the expression.
        addToken();
        continue;
      }

      break;
    }
  }

  private boolean parseFunction(final boolean strict) {
    if (getTokenType() != FUNCTION_TOKEN) return false;
    final PsiBuilder.Marker function = createCompositeElement();
    // The function name decides name-value syntax below: 'Embed' in any letter case lets arguments
    // such as 'source = "a"' parse as name-value terms.
    final String s = getTokenText();
    // Two advances: the function token and the token after it are both consumed before the
    // arguments.
    addToken();
    addTokenAndSkipWhitespace();
    parseTermList(strict, "Embed".equalsIgnoreCase(s));
    addRParenOrError();
    function.done(CssElementTypes.CSS_FUNCTION);
    return true;
  }

  /**
   * Like parseFunction, but arguments go through the selector-aware pseudo term list and
   * name-value syntax is never used.
   */
  private boolean parsePseudoFunction() {
    if (getTokenType() != FUNCTION_TOKEN) return false;
    final PsiBuilder.Marker function = createCompositeElement();
    addToken();
    addTokenAndSkipWhitespace();
    parsePseudoTermList();
    addRParenOrError();
    function.done(CssElementTypes.CSS_FUNCTION);
    return true;
  }

  /**
   * Parses an an+b style argument. Example with tokens NUMBER '2', IDENT 'n', '+', NUMBER '1',
   * ')': '2' and 'n' are consumed together, then '+' and '1', and the loop stops at ')' and
   * returns true.
   */
  private boolean parsePseudoExpression() {
    if (getTokenType() != IDENT && NUMBER != getTokenType() && PLUS != getTokenType() && MINUS != getTokenType()) return false;
    // An identifier may start the expression only when its text is 'n' in any letter case.
    if (IDENT == getTokenType() && !"n".equalsIgnoreCase(getTokenText())) return false;
    final PsiBuilder.Marker expression = createCompositeElement();
    boolean op = false;
    IElementType tokenType;
    while (true) {
      tokenType = getTokenType();
      if (MINUS != tokenType && PLUS != tokenType && NUMBER != tokenType && IDENT != tokenType) break;
      if (MINUS == tokenType || PLUS == tokenType) {
        addTokenAndSkipWhitespace();
        if (NUMBER == getTokenType()) addTokenAndSkipWhitespace();
        if (IDENT == getTokenType()) addTokenAndSkipWhitespace();

        op = true;
      }
      else if (NUMBER == tokenType) {
        // An operand right after another operand without a sign between them is reported.
        if (op) createErrorElement("'+' or '-' expected");
        addTokenAndSkipWhitespace();
        if (IDENT == getTokenType()) { //something like 2n
          addTokenAndSkipWhitespace();
        }
        op = true;
      }
      else if (IDENT == getTokenType()) {
        if (op) createErrorElement("'+' or '-' expected");
        addTokenAndSkipWhitespace();
      }
    }
    expression.done(CssElementTypes.CSS_EXPRESSION);
    // True only if the loop stopped at ')'; on false the caller falls back to other term forms,
    // and tokens consumed here stay consumed.
    return RPAREN == tokenType;
  }
  
  /**
   * Terms allowed inside a pseudo function: an+b expressions, identifiers or hashes optionally
   * followed by an attribute, attributes, nested pseudos and classes.
   */
  private boolean parsePseudoTerm() {
    IElementType tokenType = getTokenType();
    if (tokenType != IDENT && tokenType != HASH && tokenType != PERIOD && tokenType != COLON && tokenType != LBRACKET &&
        tokenType != NUMBER && tokenType != PLUS && tokenType != MINUS) return false;
    final PsiBuilder.Marker term = createCompositeElement();
    tokenType = getTokenType();
    // tokenType still holds the first token's type, captured before parsePseudoExpression ran.
    if (!parsePseudoExpression()) {
      if (tokenType == IDENT || tokenType == HASH) {
        addTokenAndSkipWhitespace();
        parseAttribute();
      }
      else if (!(parseAttribute() || parsePseudo() || parseClass())) {
        if (tokenType != null) {
          createErrorElement(CssBundle.message("unexpected.token"));
          addToken();
        }
      }
    }
    term.done(CssElementTypes.CSS_TERM);
    return true;
  }
  
  /**
   * Same loop as the general term list, but only ',' separates terms and unexpected tokens are
   * always reported.
   */
  private void parsePseudoTermList() {
    final PsiBuilder.Marker termList = createCompositeElement();
    boolean taken = parsePseudoTerm();
    if (!taken) {
      createTermExpectedErrorElement();
    }
    while (true) {
      IElementType type = getTokenType();
      if (type == COMMA) {
        addTokenAndSkipWhitespace();
      }
      if (!parsePseudoTerm()) {
        type = getTokenType();
        if (isDone() || type == SEMICOLON || type == RBRACE || type == IMPORTANT || type == RPAREN) break;
        createTermExpectedErrorElement();
        addToken();
      }
    }
    termList.done(CssElementTypes.CSS_TERM_LIST);
  }

  /**
   * Recognises a URL token starting with '#{', a string, and an optional URL token ending with
   * '}', without building a node of its own. Returns true once the '#{' token is consumed, even if
   * the rest is absent.
   */
  private boolean parseJsfResource() {
    if (getTokenType() != CssElementTypes.CSS_URL) return false;
    String tokenText = getTokenText();
    if (tokenText != null && tokenText.startsWith("#{")) {
      addToken();
      if (getTokenType() != STRING_TOKEN) return true;
      addToken();
      if (getTokenType() == CssElementTypes.CSS_URL) {
        tokenText = getTokenText();
        if (tokenText != null && tokenText.endsWith("}")) {
          addToken();
        }
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Expects the 'url' start, '(', then a string, the '#{' form or a raw URL token, then ')'; each
   * missing part is reported without consuming.
   */
  private boolean parseUri() {
    if (getTokenType() != URI_START) return false;
    final PsiBuilder.Marker uri = createCompositeElement();
    addToken();
    addTokenOrError(CssElementTypes.CSS_LPAREN, "'('", false);
    if (!parseString() && !parseJsfResource()) {
      if (getTokenType() == CssElementTypes.CSS_URL) {
        addToken();
      } else {
        createErrorElement(CssBundle.message("expected.a.string.or.a.url"));
      }
    }
    addRParenOrError();
    uri.done(CssElementTypes.CSS_URI);
    return true;
  }

  private boolean parseNumberTerm(int minusPlusEndOffset) {
    if (getTokenType() != NUMBER) return false;
    // After a sign, the number belongs to it only if it starts exactly where the sign ends. For '-
    // 5' the offsets differ, so true is returned without consuming '5'; the term holds just '-',
    // and '5' becomes the next term.
    if (minusPlusEndOffset != -1 && minusPlusEndOffset != myBuilder.getCurrentOffset()) return true;
    final PsiBuilder.Marker numberTerm = createCompositeElement();
    // Start of the raw token after the number, i.e. the number's end, compared below with where
    // the next significant token starts.
    final int numberEnd = myBuilder.rawTokenTypeStart(1);
    addToken();
    IElementType tokenType = getTokenType();
    final int identStart = myBuilder.getCurrentOffset();
    // A unit is attached only with no gap: '10px' gives one number term, while in '10 px' the
    // identifier becomes a separate term.
    if ((tokenType == IDENT || tokenType == CssElementTypes.CSS_PERCENT) && numberEnd == identStart) {
      addToken();
    }
    numberTerm.done(CssElementTypes.CSS_NUMBER_TERM);
    return true;
  }

  /**
   * Static state shared by every parser instance; it decides whether createErrorElement and
   * createRootErrorElement record anything.
   */
  public static boolean isDoSyntaxErrorReporting() {
    return doSyntaxErrorReporting;
  }

  /**
   * Takes effect for all instances and for every parse that runs afterwards.
   */
  public static void setDoSyntaxErrorReporting(boolean _doSyntaxErrorReporting) {
    CssParser2.doSyntaxErrorReporting = _doSyntaxErrorReporting;
  }
}
