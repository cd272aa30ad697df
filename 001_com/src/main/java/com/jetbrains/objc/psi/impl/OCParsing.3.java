package com.jetbrains.objc.psi.impl;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.OCTypedefsScope;

public class OCParsing {
  private final PsiBuilder myBuilder;

  private boolean myIsInsideLoop = false;
  private boolean myIsCppSupport = true;
  private int myParseUntilOffset = 0;
  /**
   * When set, recovery still consumes tokens but attaches no error messages.
   */
  private boolean myDisableErrors = false;

  private enum DeclarationContext {
    FILE,
    STRUCT,
    PARAMETER_LIST,
    CODE_BLOCK,
    CPP_NEW_EXPRESSION
  }

  private enum DeclarationParsingResult {
    PARSED,
    PARSED_WITHOUT_SEMICOLON,
    FAIL
  }

  /**
   * Static fields initialize in textual order, so SPECIFIERS_FIRST and CPP_ONLY_SPECIFIERS_FIRST
   * must be initialized before this one.
   */
  private static final TokenSet CPP_SPECIFIERS_FIRST = TokenSet.orSet(OCParsing.SPECIFIERS_FIRST, OCParsing.CPP_ONLY_SPECIFIERS_FIRST);

  private interface BlockParser {
    void parseBlock();
  }
  
  private enum LoopType {
    C_FOR_LOOP,
    OBJ_FOREACH_LOOP,
    C11_FOREACH_LOOP
  }

  private boolean tryParseNonExpressionStatement() {
      IElementType t = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);

      if (t == OCTokenTypes.LBRACE) {
          parseCompoundStatement();
      }
      else if (t == OCTokenTypes.IF_KEYWORD) {
          parseIfStatement();
      }
      else if (t == OCTokenTypes.SWITCH_KEYWORD) {
          parseSwitchStatement();
      }
      else if (t == OCTokenTypes.CASE_KEYWORD || t == OCTokenTypes.DEFAULT_KEYWORD) {
          parseCaseOrDefault();
      }
      else if (t == OCTokenTypes.WHILE_KEYWORD) {
          parseWhileStatement();
      }
      else if (t == OCTokenTypes.DO_KEYWORD) {
          parseDoWhileStatement();
      }
      else if (t == OCTokenTypes.FOR_KEYWORD) {
          parseForStatement();
      }
      else if (t == OCTokenTypes.GOTO_KEYWORD) {
          parseGotoStatement();
      }
      else if (t == OCTokenTypes.CONTINUE_KEYWORD) {
          parseContinueStatement();
      }
      else if (t == OCTokenTypes.BREAK_KEYWORD) {
          parseBreakStatement();
      }
      else if (t == OCTokenTypes.RETURN_KEYWORD) {
          parseReturnStatement();
      }
      else if (t == OCTokenTypes.SEMICOLON) {
          parseEmptyStatement();
      }
      else if (t == OCTokenTypes.TRY_KEYWORD || t == OCTokenTypes.TRY_CPP_KEYWORD) {
          parseTryStatement();
      }
      else if (t == OCTokenTypes.THROW_KEYWORD || t == OCTokenTypes.THROW_CPP_KEYWORD) {
          parseThrowStatement();
      }
      else if (t == OCTokenTypes.SYNCHRONIZED_KEYWORD) {
          parseSynchronizedStatement();
      }
      else if (t == OCTokenTypes.AUTO_RELEASE_POOL_KEYWORD) {
          parseAutoReleasePoolStatement();
      }
      else if (t == OCTokenTypes.__ASM_KEYWORD) {
          parseAsmStatement();
      }
      else if (t == OCTokenTypes.ELSE_KEYWORD) {
          errorAndSkipToken("else without an if", BLOCK_STATEMENT_PARSER, null);
      }
      else if (myIsCppSupport && isCppKeyword(OCTokenTypes.CPP_UNARY_OPERATIONS)) {
          parseExpressionStatement();
      }
      else if (myIsCppSupport && isCppKeyword(OCTokenTypes.USING_CPP_KEYWORD)) {
          parseUsingStatement(mark());
      }
      else {
          return false;
      }
      return true;
  }

    /**
     *
     * @param skipTokenIfError should skip current token if there is a syntax error
     */
    private void parseStatement(boolean skipTokenIfError) {
        if (!tryParseStatement()) {
            // Skipping a token guarantees progress for callers that loop; without it only an error
            // is placed and nothing is consumed.
            if (skipTokenIfError) {
                errorAndSkipToken("Syntax error", BLOCK_STATEMENT_PARSER, null);
            }
            else {
                error("Expecting a statement");
            }
        }
    }

    private boolean tryParseStatement() {
      if (tryParseNonExpressionStatement()) {
        return true;
      }
      PsiBuilder.Marker start = mark();
      int offset = myBuilder.getCurrentOffset();
      ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
      boolean isFunctionCall = false;

      // Lookahead for `name(...)` and `name;`, which can be either a declaration or a call or
      // expression. test is nulled after each rollback so the final check does not roll back a
      // second time.
      if (tt() == OCTokenTypes.IDENTIFIER || tt() == OCTokenTypes.COLON2X) {
          PsiBuilder.Marker test = mark();
          parseQualifiedIdentifier();
          if (tt() == OCTokenTypes.LPAR) {
              advance();
              // One '*', '&' or '&&' is skipped so `T(*p);` and `T(&r);` are tested like `T(p);`.
              if (tt() == OCTokenTypes.MUL || tt() == OCTokenTypes.AND || tt() == OCTokenTypes.ANDAND) {
                  advance();
              }
              if (tt() == OCTokenTypes.IDENTIFIER) {
                  advance();
                  if (tt() == OCTokenTypes.RPAR) {
                     rollbackTo(test);
                     test = null;
                     // `T(x);` declares x when T names a type and is a call otherwise, so the kind
                     // of the name decides.
                     isFunctionCall = OCTypedefsScope.isValue(detectTypeNameKind(false));
                  } else {
                     // The code construction is <ident>(*<ident> can't be kind of declaration, only function call
                     rollbackTo(test);
                     test = null;
                     isFunctionCall = true;
                  }
              }
          } else if (tt() == OCTokenTypes.SEMICOLON) {
              rollbackTo(test);
              test = null;
              // `name;` is likewise an expression only when the name is a value.
              isFunctionCall = OCTypedefsScope.isValue(detectTypeNameKind(false));
          }
          if (test != null) rollbackTo(test);
      }
      // A known call skips the declaration attempt; otherwise declaration, other statements, label
      // and expression are tried in that order.
      if ((isFunctionCall || !tryParseDeclaration(true)) && !tryParseNonExpressionStatement() && !tryParseLabeledStatement()) {
          if (!parseExpressionStatement()) {
              // If nothing was consumed since the statement start, go straight to a file-level
              // declaration; otherwise roll back everything, including any partial declaration,
              // and retry the expression from the start.
              int newOffset = myBuilder.getCurrentOffset();
              rollbackTo(start);
              if (offset == newOffset || !parseExpressionStatement()) {
                  PsiBuilder.Marker stmt = mark();
                  // Last resort; on failure every token is rolled back and the caller gets false.
                  if (parseDeclaration(DeclarationContext.FILE, true) == DeclarationParsingResult.FAIL) {
                      rollbackTo(stmt);
                      return false;
                  }
                  done(stmt, OCElementTypes.DECLARATION_STATEMENT);
              }
              return true;
          }
      }
      start.drop();
      return true;
  }

  /**
   * At '{' with a block parser, the whole block is parsed as recovery and optionally wrapped in
   * errorBlockType; otherwise exactly one token is consumed as an error. myDisableErrors hides the
   * message but never stops the consumption.
   */
  private void errorAndSkipToken(String message, BlockParser blockParser, OCElementType errorBlockType) {
    if (tt() == OCTokenTypes.LBRACE && blockParser != null) {
      PsiBuilder.Marker block = null;
      if (errorBlockType != null) {
        block = mark();
      }
      if (!myDisableErrors) {
        myBuilder.error(message);
      }
      blockParser.parseBlock();
      if (block != null) {
        done(block, errorBlockType);
      }
    }
    else {
      PsiBuilder.Marker marker = mark();
      advance();
      if (myDisableErrors) {
        marker.drop();
      }
      else {
        marker.error(message);
      }
    }
  }

  private BlockParser BLOCK_STATEMENT_PARSER = new BlockParser() {
    public void parseBlock() {
      parseCompoundStatement();
    }
  };
  
  private void parseSynchronizedStatement() {
    assert tt() == OCTokenTypes.SYNCHRONIZED_KEYWORD;
    // try/finally closes the node even when '(' is missing and parsing stops early.
    final PsiBuilder.Marker stmt = mark();
    try {
      advance();
      if (!expectToken(OCTokenTypes.LPAR, "Expecting '('")) return;
      parseExpression(false);
      expectToken(OCTokenTypes.RPAR, "Expecting ')'");
      parseCompoundStatement();
    }
    finally {
      done(stmt, OCElementTypes.SYNCHRONIZED_STATEMENT);
    }
  }

  private void parseAutoReleasePoolStatement() {
    assert tt() == OCTokenTypes.AUTO_RELEASE_POOL_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    try {
      advance();
      parseCompoundStatement();
    }
    finally {
      done(stmt, OCElementTypes.AUTO_RELEASE_POOL_STATEMENT);
    }
  }

  private void parseAsmStatement() {
    assert tt() == OCTokenTypes.__ASM_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    advance();
    while (tt() == OCTokenTypes.VOLATILE_KEYWORD || tt() == OCTokenTypes.CONST_KEYWORD || tt() == OCTokenTypes.RESTRICT_KEYWORD) {
        advance();
    }
    if (tt() == OCTokenTypes.LBRACE) {
        // MS style asm blocks
        advance();
        int scopeLevel = 1;
        // Counts nested braces; the loop ends after the matching '}' is consumed by the advance
        // below, or at end of input.
        while (scopeLevel > 0) {
            IElementType tt = tt();
            // The ';' and the rest of its line are skipped, so braces there are not counted;
            // continue avoids a second advance.
            if (tt == OCTokenTypes.SEMICOLON) {
                skipLine();
                continue;
            }
            else if (tt == OCTokenTypes.LBRACE) {
                scopeLevel += 1;
            }
            else if (tt == OCTokenTypes.RBRACE) {
                scopeLevel -= 1;
            }
            else if (tt == null) {
                break;
            }
            advance();
        }
    }
    else if (tt() == OCTokenTypes.LPAR) {
        expectToken(OCTokenTypes.LPAR, "Expecting '('");
        parseConstantExpression();
        // '::' arrives as one token when the output section is empty, e.g. `asm("" :: "r"(x))`.
        if (tt() == OCTokenTypes.COLON || tt() == OCTokenTypes.COLON2X) {
            advance();
            // Extended asm style
            parseExtendedAsmTemplates();
        }
        expectToken(OCTokenTypes.RPAR, "Expecting ')'");
        expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    }
    else {
        // Asm instruction without parentheses or braces: skip the rest of the line
        skipLine();
    }
    done(stmt, OCElementTypes.ASM_STATEMENT);
  }

  /**
   * Advances over every token that starts before the next '\n' in the original text; on the last
   * line this runs to end of input.
   */
  private void skipLine() {
      CharSequence text = myBuilder.getOriginalText();
      int endOffset = myBuilder.getCurrentOffset();
      while (endOffset < text.length() && text.charAt(endOffset) != '\n') {
          endOffset++;
      }
      while ((tt() != null) && (myBuilder.getCurrentOffset() < endOffset)) {
          advance();
      }
  }

  /**
   * Builds one ASM_STATEMENT_PART per colon-separated section of comma-separated constraint
   * strings, each optionally followed by a parenthesized expression. Stops at ')', at end of
   * input, or after a section not followed by ':' or '::'.
   */
  private void parseExtendedAsmTemplates() {
    while (!eof() && (tt() != OCTokenTypes.RPAR)) {
      final PsiBuilder.Marker extendedAsm = mark();
      boolean first = true;
      // The first operand is read unconditionally, later ones only after a ','; an empty section
      // yields an empty part.
      while (!eof() && (tt() != OCTokenTypes.COLON) && (first || (tt() == OCTokenTypes.COMMA))) {
        if (!first) expectToken(OCTokenTypes.COMMA, "Expecting ','");
        expectToken(OCTokenTypes.STRING_LITERAL, "Expecting an operand-constraint string");
        if (tt() == OCTokenTypes.LPAR) {
          parseExpressionInParens();
        }
        first = false;
      }
      done(extendedAsm, OCElementTypes.ASM_STATEMENT_PART);
      if ((tt() == OCTokenTypes.COLON) || (tt() == OCTokenTypes.COLON2X)) {
        advance();
      }
      else break;
    }
  }

  private void parseThrowStatement() {
    assert tt() == OCTokenTypes.THROW_KEYWORD || isCppKeyword(OCTokenTypes.THROW_CPP_KEYWORD);
    final PsiBuilder.Marker stmt = mark();
    advance();
    if (tt() == OCTokenTypes.SEMICOLON) {
      advance();
    }
    else {
      parseExpression(false);
      expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    }
    done(stmt, OCElementTypes.THROW_STATEMENT);
  }

  private void parseTryStatement() {
    assert tt() == OCTokenTypes.TRY_KEYWORD || isCppKeyword(OCTokenTypes.TRY_CPP_KEYWORD);
    final PsiBuilder.Marker stmt = mark();
    advance();
    parseCompoundStatement();
    while (tt() == OCTokenTypes.CATCH_KEYWORD || isCppKeyword(OCTokenTypes.CATCH_CPP_KEYWORD)) {
      parseCatchSection();
    }
    if (tt() == OCTokenTypes.FINALLY_KEYWORD) {
      final PsiBuilder.Marker fin = mark();
      advance();
      parseCompoundStatement();
      done(fin, OCElementTypes.FINALLY_SECTION);
    }
    done(stmt, OCElementTypes.TRY_STATEMENT);
  }

  private void parseCatchSection() {
    assert tt() == OCTokenTypes.CATCH_KEYWORD || isCppKeyword(OCTokenTypes.CATCH_CPP_KEYWORD);
    final PsiBuilder.Marker sect = mark();
    advance();
    // Without '(' the error is reported and the body is still parsed.
    if (tt() == OCTokenTypes.LPAR) {
      parseParameterList();
    }
    else {
      error("Expecting catch section parameter");
    }
    parseCompoundStatement();
    done(sect, OCElementTypes.CATCH_SECTION);
  }

  private boolean tryParseLabeledStatement() {
    final PsiBuilder.Marker stmt = mark();
    // Attributes may precede the label; anything that is not `name :` is rolled back.
    parseAttributes();
    if (tt() != OCTokenTypes.IDENTIFIER) {
        rollbackTo(stmt);
        return false;
    }
    advance();
    if (tt() != OCTokenTypes.COLON) {
        rollbackTo(stmt);
        return false;
    }
    advance();
    parseStatement();
    done(stmt, OCElementTypes.LABELED_STATEMENT);
    return true;
  }

  private void parseCaseOrDefault() {
      final boolean isDefault = tt() == OCTokenTypes.DEFAULT_KEYWORD;
      final PsiBuilder.Marker stmt = mark();
      advance();
      if (!isDefault) {
          parseConstantExpression();
          // GCC extension
          if (tt() == OCTokenTypes.ELLIPSIS) {
              advance();
              parseConstantExpression();
          }
      }
      expectToken(OCTokenTypes.COLON, "Expecting ':'");
      done(stmt, OCElementTypes.CASE_STATEMENT);
  }
  
  /**
   * Parses `name;` as a reference expression statement when name is not a type; outer markers are
   * preceded from the identifier and closed inner to outer.
   */
  private boolean tryParseIdentExpressionStatement() {
    PsiBuilder.Marker ident = mark();
    if (!detectTypeName(false) && tt() == OCTokenTypes.SEMICOLON) {
      PsiBuilder.Marker expression = ident.precede();
      PsiBuilder.Marker statement = expression.precede();
      done(ident, OCElementTypes.REFERENCE_ELEMENT);
      done(expression, OCElementTypes.REFERENCE_EXPRESSION);
      advance();
      done(statement, OCElementTypes.EXPRESSION_STATEMENT);
      return true;
    }
    rollbackTo(ident);
    return false;
  }

  private boolean tryParseDeclaration(boolean withSemicolon) {
      PsiBuilder.Marker stmt = mark();
      int offset = myBuilder.getCurrentOffset();
      DeclarationParsingResult result = parseDeclaration(DeclarationContext.CODE_BLOCK, withSemicolon);
      int offsetAfter = myBuilder.getCurrentOffset();
      if (result != DeclarationParsingResult.PARSED) {
          // The declaration did not parse cleanly. If the text it consumed crosses a line break,
          // that break is taken as the spot of a missing ';' and the declaration is reparsed only
          // up to it. newLineOffset is relative to offset, e.g. offset 100 with the last '\n' at
          // index 5 limits parsing to 105.
          int newLineOffset = -1;
          CharSequence text = myBuilder.getOriginalText().subSequence(offset, offsetAfter);
          for (int i = text.length() - 1; i >= 0; i--) {
              if (text.charAt(i) == '\n') {
                  newLineOffset = i;
                  break;
              }
          }
          if (newLineOffset != -1) {
              rollbackTo(stmt);
              IElementType t = tt();
              // Precedence makes this (specifier and not identifier) || detectTypeName(), so a
              // bare identifier counts as a type only when detectTypeName accepts it.
              boolean isType = CPP_SPECIFIERS_FIRST.contains(t) && t != OCTokenTypes.IDENTIFIER || detectTypeName();
              // A line that does not start with a type is tried first as a label or a complete
              // expression statement; a rolled-back expression attempt returns
              // PARSED_WITHOUT_SEMICOLON and so is not accepted here.
              if (!isType && (tryParseLabeledStatement() || tryParseExpressionStatement(true) == StatementParsingResult.PARSED)) {
                  return true;
              }
              else {
                  myParseUntilOffset = offset + newLineOffset;
                  int currentOffset = myBuilder.getCurrentOffset();
                  PsiBuilder.Marker inner = mark();
                  parseDeclaration(DeclarationContext.CODE_BLOCK, withSemicolon);
                  done(inner, OCElementTypes.DECLARATION_STATEMENT);
                  // Restore the initial value so the line limit applies only to the reparse above.
                  myParseUntilOffset = 0;
                  // Progress guard: if the limited parse consumed nothing, returning false keeps
                  // the recursion below from repeating forever.
                  if (currentOffset != myBuilder.getCurrentOffset()) {
                      // The closing brace belongs to the enclosing block, so stop instead of
                      // parsing another declaration.
                      if (tt() == OCTokenTypes.RBRACE) {
                          return true;
                      } else {
                          return tryParseDeclaration(withSemicolon);
                      }
                  }
                  else {
                      return false;
                  }
              }
          }
          else {
              rollbackTo(stmt);
              // Without a line break, a declaration lacking ';' is kept only if it starts with a
              // type and consumed some text; anything else is left to the statement parsers.
              if (result == DeclarationParsingResult.PARSED_WITHOUT_SEMICOLON) {
                  IElementType t = tt();
                  boolean isType = CPP_SPECIFIERS_FIRST.contains(t) && t != OCTokenTypes.IDENTIFIER || detectTypeName();
                  if (isType && offset != offsetAfter) {
                      PsiBuilder.Marker inner = mark();
                      parseDeclaration(DeclarationContext.CODE_BLOCK, withSemicolon);
                      done(inner, OCElementTypes.DECLARATION_STATEMENT);
                      return true;
                  }
              }
              return false;
          }
      }
      else {
          done(stmt, OCElementTypes.DECLARATION_STATEMENT);
          return true;
      }
  }

  private static enum StatementParsingResult {
    PARSED,
    PARSED_WITHOUT_SEMICOLON,
    FAIL
  }

  /**
   * With rolbackOnError, a missing ';' undoes everything yet still returns
   * PARSED_WITHOUT_SEMICOLON.
   */
  private StatementParsingResult tryParseExpressionStatement(boolean rolbackOnError) {
    PsiBuilder.Marker stmt = mark();
    if (!parseExpression(true)) {
      rollbackTo(stmt);
      return StatementParsingResult.FAIL;
    }
    boolean wasSemicolon = expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    if (!wasSemicolon && rolbackOnError) {
      rollbackTo(stmt);
    }
    else {
      done(stmt, OCElementTypes.EXPRESSION_STATEMENT);
    }
    return wasSemicolon ? StatementParsingResult.PARSED : StatementParsingResult.PARSED_WITHOUT_SEMICOLON;
  }

  private boolean parseExpressionStatement() {
    PsiBuilder.Marker stmt = mark();
    if (!parseExpression(true)) {
      stmt.drop();
      return false;
    }
    // A missing ';' is reported, but the statement node is kept.
    expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    done(stmt, OCElementTypes.EXPRESSION_STATEMENT);
    return true;
  }

  private void parseEmptyStatement() {
    assert tt() == OCTokenTypes.SEMICOLON;
    final PsiBuilder.Marker stmt = mark();
    advance();
    done(stmt, OCElementTypes.EMPTY_STATEMENT);
  }

  private void parseReturnStatement() {
    assert tt() == OCTokenTypes.RETURN_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    advance();
    if (tt() == OCTokenTypes.SEMICOLON) {
      advance();
    }
    else {
      parseExpression(false);
      expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    }
    done(stmt, OCElementTypes.RETURN_STATEMENT);
  }

  private void parseBreakStatement() {
    assert tt() == OCTokenTypes.BREAK_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    advance();
    expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    done(stmt, OCElementTypes.BREAK_STATEMENT);
  }
  
  private void parseContinueStatement() {
    assert tt() == OCTokenTypes.CONTINUE_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    advance();
    expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    done(stmt, OCElementTypes.CONTINUE_STATEMENT);
  }

  private void parseGotoStatement() {
    assert tt() == OCTokenTypes.GOTO_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    advance();
    final PsiBuilder.Marker labelRef = mark();
    expectToken(OCTokenTypes.IDENTIFIER, "Missing goto label");
    done(labelRef, OCElementTypes.REFERENCE_ELEMENT);
    expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    done(stmt, OCElementTypes.GOTO_STATEMENT);
  }

  private void parseForStatement() {
    assert tt() == OCTokenTypes.FOR_KEYWORD;
    // The loop kind is decided before the 'for' token is consumed or the marker is opened.
    final LoopType isCollectionLoop = checkIfIsCollectionLoop();
    final PsiBuilder.Marker stmt = mark();
    advance();
    try {
      if (!expectToken(OCTokenTypes.LPAR, "Expecting '('")) return;
      if (isCollectionLoop == LoopType.OBJ_FOREACH_LOOP) {
        boolean declaration = true;
        PsiBuilder.Marker declarationMarker = mark();
        parseAttributes();
        if (parseDeclarationSpecifiers(DeclarationContext.CODE_BLOCK) == TypeParsingResult.NONE) {
          rollbackTo(declarationMarker);
          declaration = false;
        }
        if (declaration &&
            !parseDeclarators(DeclarationContext.FILE, false, false, TypeParsingResult.TYPE_PARSED_FOR_SURE).isOk()) {
          rollbackTo(declarationMarker);
          declaration = false;
        }
        if (declaration) {
          // Fast enumeration accepts the word "in", which lexes as an identifier, or ':' after the
          // declarators.
          if ((tt() == OCTokenTypes.IDENTIFIER && "in".equals(myBuilder.getTokenText())) || tt() == OCTokenTypes.COLON) {
            done(declarationMarker, OCElementTypes.DECLARATION);
            advance();
          }
          else {
            rollbackTo(declarationMarker);
            declaration = false;
          }
        }
        // Without a declaration the loop variable is parsed as an expression and only "in" is
        // accepted, not ':'.
        if (!declaration) {
          parseExpression(false);
          if (tt() == OCTokenTypes.IDENTIFIER && "in".equals(myBuilder.getTokenText())) {
            advance();
          }
          else {
            error("Expecting in");
          }
        }
        parseExpression(false);
      } else if (isCollectionLoop == LoopType.C_FOR_LOOP) {
        // Each of the three clauses may be empty.
        if (tt() != OCTokenTypes.SEMICOLON) {
          boolean declParsed = tryParseDeclaration(false);
          if (!declParsed) {
            parseExpressionStatementWithoutSemicolon();
          }
        }
        expectToken(OCTokenTypes.SEMICOLON, "Expecting ';'");
        if (tt() != OCTokenTypes.SEMICOLON) {
          parseDeclarationOrExpression();
        }
        expectToken(OCTokenTypes.SEMICOLON, "Expecting ';'");
        if (tt() != OCTokenTypes.RPAR) {
          parseExpressionStatementWithoutSemicolon();
        }
      }
      else {
        myIsInsideLoop = true;
        // C11 foreach loop
        boolean declParsed = tryParseDeclaration(false);
        if (!declParsed) {
          parseExpressionStatementWithoutSemicolon();
        }
        expectToken(OCTokenTypes.COLON, "Expecting ':'");
        parseExpression(false);
        myIsInsideLoop = false;
      }
      expectToken(OCTokenTypes.RPAR, "Expecting ')'");
      parseStatement();
    }
    finally {
      // Done in finally so the early return on a missing '(' still closes the node; both foreach
      // kinds share FOREACH_STATEMENT.
      done(stmt, isCollectionLoop != LoopType.C_FOR_LOOP ? OCElementTypes.FOREACH_STATEMENT : OCElementTypes.FOR_STATEMENT);
    }
  }

  private static enum TypeParsingResult {
    TYPE_PARSED_FOR_SURE, TYPE_PARSED, EMPTY_TYPE_PARSED, NONE;
    /**
     * EMPTY_TYPE_PARSED counts as empty as well as NONE.
     */
    public boolean isEmpty() {
      return this == NONE || this == EMPTY_TYPE_PARSED;
    }
  }

}
