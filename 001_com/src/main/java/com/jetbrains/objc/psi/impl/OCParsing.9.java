package com.jetbrains.objc.psi.impl;
import com.intellij.lang.ForeignLeafType;
import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCKeywordElementType;
import com.jetbrains.objc.lang.OCPunctuatorElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.MacroToken;
import com.jetbrains.objc.preprocessor.OCMacroForeignLeafType;
import com.jetbrains.objc.preprocessor.OCTypedefsScope;
import com.jetbrains.objc.symbols.OCSymbolOffsetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCParsing {
  private boolean myIsInsideMacro = false;
  private boolean myIsInsideDirective = false;
  private final PsiBuilder myBuilder;
  private @Nullable PsiBuilder.Marker myLastMacro;
  private boolean myIsCppSupport = true;
  private @NotNull OCTypedefsScope myLocalTypedefs;
  private int myParseUntilOffset = 0;
  private boolean myParsingInsideMacro;
  private @Nullable OCPunctuatorElementType myExtraToken;
  private boolean myDisableErrors = false;
  private final HashMap<Integer, OCTypedefsScope.Kind> myTypeKindsCache;

  private void parseExpressionList() {
    // The caller must stand on '('.
    assert tt() == OCTokenTypes.LPAR;
    final PsiBuilder.Marker paramList = mark();
    advance();
    // Inside a directive, an angle-bracketed operand is skipped through the closing '>'.
    if (tt() == OCTokenTypes.LT && myIsInsideDirective) {
      skipTokenUntil(OCTokenTypes.GT);
      advance();
    }
    else if (tt() == OCTokenTypes.LBRACE) {
      parseCompoundInitializer();
    }
    else {
      while (true) {
        if (eof()) break;
        if (tt() == OCTokenTypes.RPAR) break;
        parseAssignmentExpression(false);
        if (tt() == OCTokenTypes.COMMA) {
          advance();
          // A trailing comma before ')' is reported as a missing expression.
          if (tt() == OCTokenTypes.RPAR) {
            error("Expecting expression");
            break;
          }
        }
        else if (tt() != OCTokenTypes.RPAR) {
          error("',' or ')' expected");
          break;
        }
      }
    }

    expectToken(OCTokenTypes.RPAR, "')' missing");
    done(paramList, OCElementTypes.ARGUMENT_LIST);
  }

  private void parseConstantExpression() {
    parseConditionalExpression(false, false);
  }

  private boolean parseConstantExpressionInTemplate() {
    return parseConditionalExpression(false, true);
  }

  private boolean parseExpression(boolean allowEmpty) {
    PsiBuilder.Marker expr = mark();
    if (!parseAssignmentExpression(allowEmpty)) {
      expr.drop();
      return false;
    }

    // Builds left-nested COMMA_EXPRESSION nodes: a, b, c becomes ((a, b), c).
    while (tt() == OCTokenTypes.COMMA) {
      final MacroToken token = asMacroToken();
      // Inside a macro, a comma that does not come from a macro parameter separates macro
      // arguments and ends the expression.
      if (myIsInsideMacro && token != null && !token.isParamToken()) {
        break;
      }
      advance();

      parseAssignmentExpression(false);
      done(expr, OCElementTypes.COMMA_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();

    return true;
  }

  private void parseExpressionInParens() {
    expectToken(OCTokenTypes.LPAR, "Expecting '('");
    if (!parseExpression(false)) {
      error("Expecting expression");
    }
    expectToken(OCTokenTypes.RPAR, "Expecting ')'");
  }

  /**
   * If a macro call was just consumed, the element is closed before it so that it does not swallow
   * the macro call. mark() and advance() clear myLastMacro, so this only affects markers closed
   * directly after a macro.
   */
  private void done(final PsiBuilder.Marker marker, final OCElementType type) {
    if (myLastMacro != null) {
      marker.doneBefore(type, myLastMacro);
    }
    else {
      marker.done(type);
    }
    if (COMMENTS_BINDABLE_SET.contains(type)) {
      marker.setCustomEdgeTokenBinders(COMMENT_BINDER, null);
    }
  }

  /**
   * myLastMacro and myExtraToken describe positions after the rollback point, so they are cleared
   * with it.
   */
  private void rollbackTo(PsiBuilder.Marker mark) {
    myLastMacro = null;
    myExtraToken = null;
    mark.rollbackTo();
  }

  private PsiBuilder.Marker mark() {
    myLastMacro = null;
    return myBuilder.mark();
  }

  /**
   * Also true past the parse limit and at the end of directive content inside a macro, since tt()
   * returns null there.
   */
  private boolean eof() {
    return tt() == null;
  }

  private void error(final String message) {
    if (!myDisableErrors) {
      myBuilder.error(message);
    }
  }

  private boolean expectToken(final IElementType token, final String message) {
    if (token != tt()) {
      error(message);
      return false;
    }
    else {
      advance();
      return true;
    }
  }

  /**
   * Combines the builder offset with the position inside the top macro substitution, so tokens
   * expanded from one macro still get distinct offsets.
   */
  int getCurrentComplexOffset() {
    IElementType tt = myBuilder.getTokenType();
    // Only macro foreign type includes the true current offset
    int subst = 0;
    if (tt instanceof OCMacroForeignLeafType) {
      subst = ((OCMacroForeignLeafType)tt).getOffsetInTopSubstitution();
    }
    return OCSymbolOffsetUtil.getComplexOffset(myBuilder.getCurrentOffset(), subst);
  }

  private void remapCurrentToken(final IElementType newType) {
    myBuilder.remapCurrentToken(cloneTTwithBase(myBuilder.getTokenType(), newType));
  }

  /**
   * Rebuilds the macro wrapper chain around the new type, keeping argument index, range and
   * substitution offset. Only the innermost type is replaced.
   */
  private IElementType cloneTTwithBase(final IElementType oldType, final IElementType newType) {
    if (oldType instanceof OCMacroForeignLeafType) {
      final OCMacroForeignLeafType type = (OCMacroForeignLeafType)oldType;
      IElementType newDelegate = cloneTTwithBase(type.getDelegate(), newType);
      final int index = type.getMacroArgumentIndex();
      final TextRange range = type.getRangeInMacroArgument();
      int subst = type.getOffsetInTopSubstitution();
      return new OCMacroForeignLeafType(newDelegate, type.getValue(), type.getMacroName(), index, range, subst );
    }
    if (oldType instanceof MacroToken) {
      final MacroToken type = (MacroToken)oldType;
      IElementType newDelegate = cloneTTwithBase(type.getDelegate(), newType);
      return new MacroToken(newDelegate, type.getValue(), type.isParamToken(), type.getMacroLevel(), type.isRoot());
    }
    return newType;
  }

  private @Nullable IElementType tt() {
    return ttOrTypeName();
  }

  private @Nullable IElementType ttOrTypeName() {
    if (myParseUntilOffset != 0 && myBuilder.getCurrentOffset() > myParseUntilOffset) {
      return null;
    }
    if (myParsingInsideMacro && isEndOfDirectory(baseToken())) {
      return null;
    }
    while (true) {
      final IElementType base = baseToken();
      if (base instanceof MacroToken) {
        final MacroToken macroToken = (MacroToken)base;
        // The flag is raised before parsing the macro call so that nested tt() calls inside it
        // return delegates instead of starting another macro call. A macro token that does not
        // start a call is stepped over.
        if (!myIsInsideMacro) {
          myIsInsideMacro = true;
          boolean macroBody = parseMacroCall();
          if (!macroBody) baseAdvance();
          myIsInsideMacro = false;
          continue;
        }
        else {
          final IElementType delegate = macroToken.getDelegate();
          if (OCTokenTypes.WHITESPACES.contains(delegate) ||
              OCTokenTypes.COMMENTS.contains(delegate) ||
              delegate == OCTokenTypes.EOL_ESCAPE) {
            baseAdvance();
            continue;
          }
          return delegate;
        }
      }
      else if (OCTokenTypes.DIRECTIVES.contains(base)) {
        parseDirective();
        continue;
      }
      else if (OCTokenTypes.CPP_PRAGMA_KEYWORD == base) {
        PsiBuilder.Marker pragmaStart = mark();
        baseAdvance();
        skipBlock(OCTokenTypes.LPAR, OCTokenTypes.RPAR);
        done(pragmaStart, OCElementTypes.CPP_PRAGMA);
        continue;
      }
      else if (base == OCTokenTypes.EOL_ESCAPE) {
        baseAdvance();
        continue;
      }
      final IElementType result = baseToken();
      // Inside a directive expression, keywords are reported as identifiers.
      return myParsingInsideMacro && OCTokenTypes.KEYWORDS.contains(result) ? OCTokenTypes.IDENTIFIER : result;
    }
  }

  private @Nullable OCTypedefsScope.Kind isLocalOrGlobalTypename(String name) {
    if ("id".equals(name)) {
      return OCTypedefsScope.Kind.OBJC_INTERFACE;
    }
    return myLocalTypedefs.isTypedefInParents(name, new OCTypedefsScope.UsingsAccumulator());
  }

  private @Nullable OCTypedefsScope.Kind isLocalOrGlobalTypename(List<String> name) {
    if (name.get(0) == "") {
      return myLocalTypedefs.isTypedefInGlobal(name, new OCTypedefsScope.UsingsAccumulator());
    }
    return myLocalTypedefs.isTypedefInParents(name, new OCTypedefsScope.UsingsAccumulator());
  }

  private boolean detectTypeName() {
    return detectTypeName(false);
  }

  private boolean detectTypeName(boolean skip) {
    return OCTypedefsScope.isType(detectTypeNameKind(skip));
  }

  private @Nullable OCTypedefsScope.Kind detectTypeNameKind(boolean skip) {
    int currentLexeme = getCurrentComplexOffset();
    // The cache key is the complex offset because tokens from one macro expansion share a builder
    // offset.
    if (!skip && myTypeKindsCache.containsKey(currentLexeme)) {
      return myTypeKindsCache.get(currentLexeme);
    }

    final IElementType tt = tt();
    if (tt == OCTokenTypes.IDENTIFIER || tt == OCTokenTypes.COLON2X) {
      final String name = tt == OCTokenTypes.COLON2X ? "" : myBuilder.getTokenText();
      if (!myIsCppSupport) {
        return isLocalOrGlobalTypename(name);
      }
      else {
        OCTypedefsScope.Kind result;
        final PsiBuilder.Marker start = mark();
        if (tt != OCTokenTypes.COLON2X) {
          advance();
        }
        // Template arguments are consumed only when the name resolves to a template, so '<' after
        // other names is left as a comparison.
        if (tt() == OCTokenTypes.LT && OCTypedefsScope.isTemplate(isLocalOrGlobalTypename(name))) {
          parseTemplateArgumentList();
        }
        if (tt() != OCTokenTypes.COLON2X) {
          result = isLocalOrGlobalTypename(name);
        }
        else {
          // name::
          advance();
          // For example, a::b<int>::c collects [a, b, c]; template argument lists are not part of
          // the name.
          ArrayList<String> qualifiedName = new ArrayList<String>(2);
          qualifiedName.add(name);
          if (tt() == OCTokenTypes.IDENTIFIER) {
            // name::name
            qualifiedName.add(myBuilder.getTokenText());
            advance();
            if (tt() == OCTokenTypes.LT && OCTypedefsScope.isTemplate(isLocalOrGlobalTypename(qualifiedName))) {
              parseTemplateArgumentList();
            }
            while (true) {
              if (tt() != OCTokenTypes.COLON2X) {
                break;
              }
              else {
                // name::name::
                advance();
                if (tt() != OCTokenTypes.IDENTIFIER) {
                  break;
                }
                else {
                  // name::name::name
                  qualifiedName.add(myBuilder.getTokenText());
                  advance();
                  if (tt() == OCTokenTypes.LT && OCTypedefsScope.isTemplate(isLocalOrGlobalTypename(qualifiedName))) {
                    parseTemplateArgumentList();
                  }
                }
              }
            }
          }
          result = isLocalOrGlobalTypename(qualifiedName);
        }
        // With skip the scanned tokens stay consumed; otherwise the scan is a pure lookahead.
        // Results are not cached under a parse limit, because the limit can cut the name short.
        if (skip) start.drop();
        else rollbackTo(start);
        if (!skip && myParseUntilOffset == 0) {
          myTypeKindsCache.put(currentLexeme, result);
        }
        return result;
      }
    }
    return null;
  }

  private boolean isCppKeyword(final TokenSet keywords) {
    if (!myIsCppSupport) {
      return false;
    }
    final IElementType base = tt();
    if (base == OCTokenTypes.IDENTIFIER) {
      final IElementType context = OCTokenTypes.TokenHelper.getToken(myBuilder.getTokenText());
      return keywords.contains(context);
    }
    return false;
  }

  private boolean isCppKeyword(final OCKeywordElementType keyword) {
    if (!myIsCppSupport) {
      return false;
    }
    final IElementType base = tt();
    if (base == OCTokenTypes.IDENTIFIER) {
      return keyword.getName().equals(myBuilder.getTokenText());
    }
    return false;
  }

  private @Nullable IElementType ttOrCppEquivalent() {
    final IElementType tt = tt();
    // Identifiers spelled like C++ alternative operator keywords are remapped to the punctuator,
    // unless they come from a macro.
    if (myIsCppSupport && tt == OCTokenTypes.IDENTIFIER && !(baseToken() instanceof MacroToken)) {
      final OCPunctuatorElementType keyword = OCPunctuatorElementType.findByKeyword(myBuilder.getTokenText());
      if (keyword != null) {
        remapCurrentToken(keyword);
        return keyword;
      }
    }
    return tt;
  }

  private @Nullable IElementType ttOrCppKeyword(final TokenSet keywords) {
    final IElementType base = tt();
    if (myIsCppSupport && base == OCTokenTypes.IDENTIFIER) {
      final OCElementType type = OCTokenTypes.TokenHelper.getToken(myBuilder.getTokenText());
      if (keywords.contains(type)) {
        return type;
      }
    }
    return base;
  }

  private @Nullable IElementType ttOrCppKeyword(final OCKeywordElementType keyword) {
    final IElementType base = tt();
    if (myIsCppSupport && base == OCTokenTypes.IDENTIFIER) {
      if (keyword.getName().equals(myBuilder.getTokenText())) {
        return keyword;
      }
    }
    return base;
  }

  private @Nullable IElementType baseToken() {
    // A pending extra token is seen before the lexer token; baseAdvance consumes it without moving
    // the lexer.
    if (myExtraToken != null) return myExtraToken;
    IElementType base = myBuilder.getTokenType();
    while (base instanceof ForeignLeafType) {
      base = ((ForeignLeafType)base).getDelegate();
    }
    return base;
  }

  private void advance() {
    // Consumes any directive or macro call in front of the current token first, so baseAdvance
    // steps over the real token.
    tt(); // repair macros
    baseAdvance();
    myLastMacro = null;
  }

  private void baseAdvance() {
    if (myExtraToken != null) {
      myExtraToken = null;
    }
    else {
      myBuilder.advanceLexer();
    }
  }

  private @Nullable MacroToken asMacroToken() {
    IElementType base = baseToken();
    while (base instanceof ForeignLeafType) {
      base = ((ForeignLeafType)base).getDelegate();
    }
    if (base instanceof MacroToken) {
      return (MacroToken)base;
    }
    return null;
  }

  /**
   * Errors stay disabled while the arguments are parsed speculatively. They are re-enabled only at
   * the end, or by the chained call for an adjacent root macro.
   */
  private boolean parseMacroCall() {
    final MacroToken token = asMacroToken();
    if (token == null) return false;
    final IElementType delegate = token.getDelegate();
    if (!((delegate == OCTokenTypes.IDENTIFIER || OCTokenTypes.KEYWORDS.contains(delegate)) && token.isRoot())) {
      return false;
    }
    myDisableErrors = true;
    final int level = token.getMacroLevel();
    final PsiBuilder.Marker macroCall = mark();
    PsiBuilder.Marker ref = mark();
    baseAdvance();
    ref.done(OCElementTypes.MACRO_REF);
    MacroToken token1 = asMacroToken();
    PsiBuilder.Marker param = null;
    // Walks the tokens of this expansion: tokens at the same or a deeper macro level, until the
    // next root token starts a new call.
    while (token1 != null && token1.getMacroLevel() >= level && !token1.isRoot()) {
      if (token1.isParamToken() && param == null) {
        param = mark();

        int offset = myBuilder.getCurrentOffset();
        boolean wasStatement = false;
        // Statements, then a type name, then an expression are tried. If parsing stops on a macro
        // token, the loop continues without advancing. Otherwise the attempt is rolled back and
        // the argument is reopened empty.
        while (tryParseStatement() && myBuilder.getCurrentOffset() > offset) {
          offset = myBuilder.getCurrentOffset();
          wasStatement = true;
        }
        if (wasStatement || detectTypeName() && parseTypeName() || parseAssignmentExpression(false)) {
          MacroToken token2 = asMacroToken();
          if (token2 != null) {
            token1 = token2;
            continue;
          }
        }
        rollbackTo(param);
        param = mark();
      }
      else if (!token1.isParamToken()) {
        final IElementType tokenType = token1.getDelegate();
        // A non-parameter comma or ')' closes the open argument. If none is open, an empty
        // MACRO_ARGUMENT is produced, e.g. for F(,x).
        if ((tokenType == OCTokenTypes.COMMA || tokenType == OCTokenTypes.RPAR) && param == null) {
          param = mark();
        }
        if (param != null) {
          param.done(OCElementTypes.MACRO_ARGUMENT);
          param = null;
        }
      }

      // A deeper level is a macro used inside this expansion, so it is parsed as its own nested
      // call.
      if (token1.getMacroLevel() > level) {
        if (!parseMacroCall()) baseAdvance();
      }
      else {
        baseAdvance();
      }
      token1 = asMacroToken();
    }

    if (param != null) {
      param.done(OCElementTypes.MACRO_ARGUMENT);
    }
    if (token1 == null) {
      IElementType foreignToken = baseToken();
      while (foreignToken instanceof MacroToken && ((MacroToken)foreignToken).getMacroLevel() == level) {
        baseAdvance();
        foreignToken = baseToken();
      }
    }
    macroCall.done(OCElementTypes.MACRO_CALL);
    // A marker already set by a nested call is kept.
    if (myLastMacro == null) {
      myLastMacro = macroCall;
    }
    if (token1 != null && token1.isRoot()) {
      return parseMacroCall();
    }
    myDisableErrors = false;
    return true;
  }

  private void parseDirective() {
    myIsInsideDirective = true;
    // Saved and restored so that an element closed after the directive ends before the earliest
    // preceding macro or this directive.
    final PsiBuilder.Marker lastMacro = myLastMacro;
    final IElementType headerToken = baseToken();
    assert OCTokenTypes.DIRECTIVES.contains(headerToken);
    final PsiBuilder.Marker marker = mark();
    baseAdvance();
    if (headerToken == OCTokenTypes.IFDEF_DIRECTIVE ||
        headerToken == OCTokenTypes.IFNDEF_DIRECTIVE) {
      if (tt() == OCTokenTypes.IDENTIFIER || OCTokenTypes.KEYWORDS.contains(tt())) {
        PsiBuilder.Marker ref = mark();
        advance();
        done(ref, OCElementTypes.REFERENCE_ELEMENT);
        if (!eof() && !isEndOfDirectory(tt())) {
          error("Unexpected token");
        }
      }
      else {
        error("Expecting macro name");
      }
      while (!eof() && !isEndOfDirectory(tt())) {
        advance();
      }
      // Consumes the end-of-directive token.
      advance();
      marker.done(OCElementTypes.DIRECTIVE);
    }
    else if (headerToken == OCTokenTypes.IF_DIRECTIVE ||
             headerToken == OCTokenTypes.ELIF_DIRECTIVE) {
      // Makes tt() return null at the directive end and read keywords as identifiers while the
      // condition is parsed.
      myParsingInsideMacro = true;
      parseExpression(false);
      myParsingInsideMacro = false;

      while (!eof() && !isEndOfDirectory(tt())) {
        advance();
      }
      advance();
      marker.done(OCElementTypes.DIRECTIVE);
    }
    else if (headerToken == OCTokenTypes.DEFINE_DIRECTIVE ||
             headerToken == OCTokenTypes.UNDEF_DIRECTIVE) {
      List<String> params = Collections.emptyList();
      IElementType tokenType = myBuilder.getTokenType();

      if (headerToken == OCTokenTypes.UNDEF_DIRECTIVE) {
        if (tokenType == OCTokenTypes.IDENTIFIER) {
          final PsiBuilder.Marker ref = mark();
          advance();
          done(ref, OCElementTypes.MACRO_REF);
        }
      }
      else {
        if (tokenType == OCTokenTypes.IDENTIFIER) {
          params = new ArrayList<String>();
          baseAdvance();
          // rawLookup sees whitespace, so a parameter list is parsed only when '(' directly
          // follows the macro name.
          if (myBuilder.rawLookup(0) == OCTokenTypes.LPAR) {
            final PsiBuilder.Marker paramList = mark();
            advance();
            while (!eof() && tt() != OCTokenTypes.RPAR) {
              if (tt() == OCTokenTypes.ELLIPSIS) {
                advance();
              }
              else if (tt() == OCTokenTypes.IDENTIFIER) {
                final PsiBuilder.Marker param = mark();
                params.add(myBuilder.getTokenText());
                advance();
                if (tt() == OCTokenTypes.ELLIPSIS) {
                  advance();
                }
                done(param, OCElementTypes.MACRO_PARAMETER);
              }
              else {
                error("Expecting macro parameter");
                if (tt() != OCTokenTypes.COMMA) advance();
              }
              if (tt() == OCTokenTypes.COMMA) {
                advance();
              }
              else if (tt() != OCTokenTypes.RPAR) {
                error("',' or ')' expected");
                break;
              }
            }
            expectToken(OCTokenTypes.RPAR, "')' missing");
            done(paramList, OCElementTypes.MACRO_PARAMETER_LIST);
          }
        }
      }
      while (!eof() && !isEndOfDirectory(tt())) {
        // Uses of the macro's own parameters in the body become references.
        if (headerToken == OCTokenTypes.DEFINE_DIRECTIVE && tt() == OCTokenTypes.IDENTIFIER && params != null && params.contains(myBuilder.getTokenText())) {
          final PsiBuilder.Marker ref = mark();
          advance();
          done(ref, OCElementTypes.REFERENCE_ELEMENT);
        }
        else {
          advance();
        }
      }
      advance();
      marker.done(headerToken == OCTokenTypes.DEFINE_DIRECTIVE ? OCElementTypes.MACRO_DEFINITION : OCElementTypes.MACRO_UNDEFINITION);
    }
    else if (headerToken == OCTokenTypes.INCLUDE_DIRECTIVE ||
             headerToken == OCTokenTypes.IMPORT_DIRECTIVE ||
             headerToken == OCTokenTypes.INCLUDE_NEXT_DIRECTIVE) {
      skipDirectiveContent();
      marker.done(OCElementTypes.IMPORT_DIRECTIVE);
    }
    else {
      while (!eof() && !isEndOfDirectory(tt())) {
        advance();
      }
      advance();
      marker.done(OCElementTypes.DIRECTIVE);
    }
    myIsInsideDirective = false;
    myLastMacro = lastMacro == null ? marker : lastMacro;
  }

  private void skipDirectiveContent() {
    while (true) {
      final IElementType token = baseToken();
      if (token == OCTokenTypes.DIRECTIVE_CONTENT ||
          token == OCTokenTypes.CODE_DIRECTIVE_CONTENT ||
          token == OCTokenTypes.INCLUDE_DIRECTIVE_CONTENT) {
        baseAdvance();
      }
      else {
        break;
      }
    }
  }

  private static boolean isEndOfDirectory(final IElementType type) {
    return type == OCTokenTypes.END_OF_DIRECTIVE_CONTENT || type == OCTokenTypes.CODE_DIRECTIVE_CONTENT ||
           type == OCTokenTypes.DIRECTIVE_CONTENT;
  }

  private interface BlockParser {
    void parseBlock();
  }
}
