package com.jetbrains.objc.psi.impl;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.MacroToken;
import com.jetbrains.objc.preprocessor.OCTypedefsScope;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Recursive descent C parser
 */
public class OCParsing {
  private final PsiBuilder myBuilder;
  private boolean myIsInsideMacro = false;
  private boolean myIsInsideLoop = false;
  private boolean myIsInsideTypeNameParsing = false;
  private boolean myIsCppSupport = true;

  @NotNull
  private OCTypedefsScope myLocalTypedefs;

  @Nullable
  private List<String> myLastDeclaratorName;
  private String myLastDeclaratorSingleName;

  private enum DeclarationParsingResult {
    PARSED,
    PARSED_WITHOUT_SEMICOLON,
    FAIL
  }

  private static final TokenSet CPP_SPECIFIERS_FIRST =
    TokenSet.orSet(SPECIFIERS_FIRST, CPP_ONLY_SPECIFIERS_FIRST);

  private enum TypeParsingResult {
    TYPE_PARSED_FOR_SURE,
    TYPE_PARSED,
    EMPTY_TYPE_PARSED,
    NONE;

    /**
     * EMPTY_TYPE_PARSED counts as empty, like NONE, for the constructor checks in parseDeclarator.
     */
    public boolean isEmpty() {
      return this == NONE || this == EMPTY_TYPE_PARSED;
    }
  }

  private void parseExpressionStatementWithoutSemicolon() {
    PsiBuilder.Marker estmt = mark();
    parseExpression(false);
    done(estmt, OCElementTypes.EXPRESSION_STATEMENT);
  }

  private enum LoopType {
    C_FOR_LOOP,
    OBJ_FOREACH_LOOP,
    C11_FOREACH_LOOP
  }

  /*
    Look for ':' and 'in' inside ()/[] at level 1 (not inside nested)
   */
  private LoopType checkIfIsCollectionLoop() {
    // The marker is always rolled back in the finally block, so this scan only looks ahead and
    // consumes nothing.
    PsiBuilder.Marker rollback = mark();
    LoopType metIn = LoopType.C_FOR_LOOP;
    int level = 0;
    int skipColon = 0;
    try {
      while (true) {
        IElementType tt = tt();
        if (tt == null || tt == OCTokenTypes.LBRACE || tt == OCTokenTypes.RBRACE) {
          break;
        }
        if (level == 1) {
          if (tt == OCTokenTypes.QUEST) {
            // A '?' at the top level makes the next ':' belong to a conditional, so "for (x = c ?
            // a : b; ...)" is not taken as a range loop.
            skipColon++;
          }
          // A top-level ';' means a three-part C loop, so scanning stops there.
          if (tt == OCTokenTypes.SEMICOLON) {
            break;
          }
          if (tt == OCTokenTypes.IDENTIFIER && "in".equals(myBuilder.getTokenText())) {
            metIn = LoopType.OBJ_FOREACH_LOOP;
          }
          if (tt == OCTokenTypes.COLON) {
            if (skipColon > 0) {
              skipColon--;
            }
            else {
              // The last marker seen wins: "for (auto x : v)" gives C11_FOREACH_LOOP and "for (id
              // x in xs)" gives OBJ_FOREACH_LOOP.
              metIn = LoopType.C11_FOREACH_LOOP;
            }
          }
        }
        if (tt == OCTokenTypes.LPAR || tt == OCTokenTypes.LBRACKET) {
          level++;
        }
        if (tt == OCTokenTypes.RPAR || tt == OCTokenTypes.RBRACKET) {
          --level;
          // The closing paren of the loop header brings the depth back to zero and ends the scan.
          if (level == 0) break;
        }
        advance();
      }
      return metIn;
    }
    finally {
      rollbackTo(rollback);
    }
  }

  private void parseDoWhileStatement() {
    assert (tt() == OCTokenTypes.DO_KEYWORD);
    PsiBuilder.Marker stmt = mark();
    try {
      advance();
      parseStatement();
      expectToken(OCTokenTypes.WHILE_KEYWORD, "Missing 'while'");
      if (!expectToken(OCTokenTypes.LPAR, "Missing '('")) return;
      parseExpression(false);
      expectToken(OCTokenTypes.RPAR, "Missing ')");
      expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    }
    finally {
      // The finally block closes the statement node even after the early return on a missing '('.
      done(stmt, OCElementTypes.DO_WHILE_STATEMENT);
    }
  }

  private void parseWhileStatement() {
    assert (tt() == OCTokenTypes.WHILE_KEYWORD);
    PsiBuilder.Marker stmt = mark();
    try {
      advance();
      parseDeclarationOrExpressionInParens();
      parseStatement();
    }
    finally {
      done(stmt, OCElementTypes.WHILE_STATEMENT);
    }
  }

  private void parseSwitchStatement() {
    assert (tt() == OCTokenTypes.SWITCH_KEYWORD);
    PsiBuilder.Marker stmt = mark();
    try {
      advance();
      parseDeclarationOrExpressionInParens();
      parseStatement();
    }
    finally {
      done(stmt, OCElementTypes.SWITCH_STATEMENT);
    }
  }

  private void parseIfStatement() {
    assert (tt() == OCTokenTypes.IF_KEYWORD);
    PsiBuilder.Marker stmt = mark();
    try {
      advance();
      parseDeclarationOrExpressionInParens();
      parseStatement();
      if (tt() == OCTokenTypes.ELSE_KEYWORD) {
        advance();
        parseStatement();
      }
    }
    finally {
      done(stmt, OCElementTypes.IF_STATEMENT);
    }
  }

  private void parseDeclarationOrExpressionInParens() {
    if (expectToken(OCTokenTypes.LPAR, "Expected '('")) {
      parseDeclarationOrExpression();
      expectToken(OCTokenTypes.RPAR, "Missing ')");
    }
  }

  /*
    - expression
    - declaration
    - expression = expression
   */
  private void parseDeclarationOrExpression() {
    PsiBuilder.Marker start = mark();
    final IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    if (CPP_SPECIFIERS_FIRST.contains(tt) && tt != OCTokenTypes.IDENTIFIER) {
      if (!tryParseDeclaration(false)) {
        parseExpression(false);
      }
    }
    else if (tt == OCTokenTypes.IDENTIFIER && detectTypeName(true)) {
      if (tt() == OCTokenTypes.LPAR) {
        advance();
        // "T(x)" may be a constructor-style initializer or a declaration. If it looks like an
        // initializer, the expression parse is tried first and the declaration is the fallback.
        if (detectCppInitializer(DeclarationContext.CODE_BLOCK, true, false)) {
          rollbackTo(start);
          // A marker cannot be reused after rollbackTo, so a fresh one is taken for the final
          // node.
          start = mark();
          if (!parseExpression(false)) {
            tryParseDeclaration(false);
          }
        }
        else {
          if (!tryParseDeclaration(false)) {
            parseExpression(false);
          }
        }
      }
      else {
        rollbackTo(start);
        start = mark();
        if (!tryParseDeclaration(false)) {
          parseExpression(false);
        }
      }
    }
    else {
      // An identifier that does not name a type, or any other token, is tried as an expression
      // first.
      rollbackTo(start);
      start = mark();
      if (!parseExpression(false)) {
        tryParseDeclaration(false);
      }
    }
    done(start, OCElementTypes.DECLARATION_OR_EXPRESSION);
  }

  enum DeclaratorsParsingResult {
    PARSED_FUNCTION, PARSED, FAIL;

    public boolean isOk() {
      return this == PARSED_FUNCTION || this == PARSED;
    }
  }

  /*
    declarators :
    declarator
    declarators , declarator
   */
  private DeclaratorsParsingResult parseDeclarators(DeclarationContext context,
                                                    boolean isTypedef,
                                                    boolean isTemplate,
                                                    TypeParsingResult isConstr) {
    DeclaratorsParsingResult partialResult = null;
    while (!eof()) {
      DeclaratorParsingResult result = parseDeclaratorWithInitializerOrStructEntryDeclarator(context, isTypedef, isTemplate, isConstr);
      if (!result.isOk()) {
        return DeclaratorsParsingResult.FAIL;
      }
      // PARSED_FUNCTION survives only when the first declarator is a function and no comma
      // follows. Any second declarator resets the result to PARSED.
      if (partialResult == null && result == DeclaratorParsingResult.PARSED_FUNCTION) {
        partialResult = DeclaratorsParsingResult.PARSED_FUNCTION;
      } else {
        partialResult = DeclaratorsParsingResult.PARSED;
      }
      if (tt() != OCTokenTypes.COMMA) break;
      MacroToken token = asMacroToken();
      // Inside a macro body, a comma that does not come from a macro parameter ends the declarator
      // list.
      if (myIsInsideMacro && token != null && !token.isParamToken()) break;
      advance();
    }
    // With no declarators at all (eof), the result is PARSED.
    return partialResult != null ? partialResult : DeclaratorsParsingResult.PARSED;
  }

  private enum DeclarationContext {
    FILE,
    STRUCT,
    PARAMETER_LIST,
    CODE_BLOCK,
    CPP_NEW_EXPRESSION
  }

  /*
    declarator-with-initializer :
    declarator asmLabel{opt} initializer{opt}
   */
  private DeclaratorParsingResult parseDeclaratorWithInitializerOrStructEntryDeclarator(DeclarationContext context,
                                                                                        boolean isTypedef,
                                                                                        boolean isTemplate,
                                                                                        TypeParsingResult isConstr) {
    // A struct entry starting with ':' is an unnamed bitfield such as ": 3".
    if (context == DeclarationContext.STRUCT && tt() == OCTokenTypes.COLON) {
      advance();
      PsiBuilder.Marker anonDecl = mark();
      parseConstantExpression();
      done(anonDecl, OCElementTypes.ANONYMOUS_DECLARATOR);
      return DeclaratorParsingResult.PARSED;
    }
    PsiBuilder.Marker declaratorMarker = mark();
    DeclaratorParsingResult result = parseDeclarator(context, false, isTypedef, isTemplate, isConstr);
    if (!result.isOk()) {
      // The marker is dropped on failure so that no empty DECLARATOR node is left behind.
      declaratorMarker.drop();
      return result;
    }
    if (context == DeclarationContext.FILE || context == DeclarationContext.STRUCT) {
      while (tt() == OCTokenTypes.__ASM_KEYWORD || tt() == OCTokenTypes.__ATTRIBUTE_KEYWORD) {
        parseAttrubute();
      }
    }
    if ((context == DeclarationContext.FILE || context == DeclarationContext.CODE_BLOCK || context == DeclarationContext.STRUCT) &&
        tt() == OCTokenTypes.EQ) {
      advance();
      if (context == DeclarationContext.STRUCT &&
          (tt() == OCTokenTypes.DEFAULT_KEYWORD || isCppKeyword(OCTokenTypes.DELETE_CPP_KEYWORD))) {
        advance();
      } else {
        parseInitializer();
      }
    }
    done(declaratorMarker, OCElementTypes.DECLARATOR);
    return result;
  }

  /*
    attributes :
    attribute
    attributes attribute
  */
  private void parseAttributes() {
    while (OCTokenTypes.__ATTRIBUTE_KEYWORD == tt()) {
      parseAttrubute();
    }
  }

  private void parseAttrubute() {
    final PsiBuilder.Marker attr = mark();
    advance();
    // Handles both "__attribute__((x))", which needs two closing parens, and the single-paren
    // form.
    if (tt() == OCTokenTypes.LPAR) {
      advance();
      if (tt() == OCTokenTypes.LPAR) {
        advance();
        parseAttributeValuesList();
        expectToken(OCTokenTypes.RPAR, "Missing ')'");
      }
      else {
        parseAttributeValuesList();
      }
      expectToken(OCTokenTypes.RPAR, "Missing ')'");
    }
    done(attr, OCElementTypes.ATTRIBUTES);
  }

  /*
    attribute-value-list :
    attribute-value
    attribute-value-list,attribute-value
   */
  private void parseAttributeValuesList() {
    while (tt() != OCTokenTypes.RPAR && tt() != null) {
      parseAttributeValue();
      if (tt() == OCTokenTypes.COMMA) advance();
      else break;
    }
  }

  /*
    attribute-value :
    name
    name ( typeexpr/name )
    name ( identifier = constant, identifier = constant, ...)
   */
  private void parseAttributeValue() {
    final PsiBuilder.Marker attribute = mark();
    int level = 0;
    while (level >= 0) {
      IElementType token = tt();
      if (token == OCTokenTypes.LPAR) level++;
      if (token == OCTokenTypes.RPAR) level--;

      // A top-level comma ends this value. An unmatched ')' or eof also ends it, and that ')' is
      // left for the caller. In "aligned(16), packed", the first value is "aligned(16)".
      if (level == 0 && token == OCTokenTypes.COMMA || level < 0 || token == null) break;
      advance();
    }
    done(attribute, OCElementTypes.ATTRIBUTE);
  }

  //initializer :
  // assignment-expression
  // { initializer-list }
  // { initializer-list , }
  //initializer-list :
  // designation{opt} initializer
  // initializer-list , designation{opt} initializer
  private void parseInitializer() {
    if (tt() == OCTokenTypes.LBRACE) {
      parseCompoundInitializer();
    }
    else {
      parseAssignmentExpression(false);
    }
  }

  //compound-initializer : '{' compound-initializer-list '}'
  //compound-initializer-list :
  //compound-initializer-item
  //compound-initializer-list ',' compound-initializer-item
  //compound-initializer-item :
  //unqualified-designated-initializer
  //qualified-designated-initializer
  //unqualified-designated-initializer :
  //identifier :{opt} initializer
  //qualified-designated-initializer :
  //designation {qualified}
  //designation : initializer
  //designation :
  //. identifier designation{opt}
  //[ constant ] designation{opt}
  private void parseCompoundInitializer() {
    assert (tt() == OCTokenTypes.LBRACE);
    PsiBuilder.Marker compound = this.mark();
    advance();
    while (tt() != OCTokenTypes.RBRACE) {
      IElementType t = tt();
      if (t == OCTokenTypes.DOT || t == OCTokenTypes.LBRACKET) {
        PsiBuilder.Marker fieldInitializer = mark();
        PsiBuilder.Marker expr = mark();
        int qualifiers = 0;
        while (true) {
          IElementType tt = tt();
          if (tt == OCTokenTypes.DOT) {
            advance();
            expectToken(OCTokenTypes.IDENTIFIER, "field name expected");
            done(expr, OCElementTypes.QUALIFIED_DESIGNATOR);
            // After a '.' designator, a missing '=' is reported for the value.
            qualifiers = Integer.MAX_VALUE;
            // Each designator wraps the previous one, so ".a.b[2]" builds left-nested
            // QUALIFIED_DESIGNATOR nodes.
            expr = expr.precede();
            continue;
          }
          if (tt == OCTokenTypes.LBRACKET) {
            advance();
            parseAssignmentExpression(false);
            if (tt() == OCTokenTypes.ELLIPSIS) {
              advance();
              parseAssignmentExpression(false);
            }

            if (tt() == OCTokenTypes.RBRACKET) {
              expectToken(OCTokenTypes.RBRACKET, "Expecting ']'");
              done(expr, OCElementTypes.QUALIFIED_DESIGNATOR);
              qualifiers++;
              expr = expr.precede();
              continue;
            }
            // A '[' not closed by ']' is not an index designator, for example a message send "[obj
            // msg]". The whole item is reparsed as an expression with no DESIGNATED_INITIALIZER
            // node.
            rollbackTo(fieldInitializer);
            fieldInitializer = null;
            expr = null;
          }
          if (expr != null) {
            expr.drop();
          }
          if (tt() == OCTokenTypes.EQ) {
            advance();
          }
          else if (qualifiers > 1) error("Expecting '='");

          if (tt() == OCTokenTypes.LBRACE) {
            parseCompoundInitializer();
          }
          else {
            parseAssignmentExpression(false);
          }
          if (fieldInitializer != null) {
            done(fieldInitializer, OCElementTypes.DESIGNATED_INITIALIZER);
          }
          break;
        }
      }
      else if (t == OCTokenTypes.IDENTIFIER) {
        PsiBuilder.Marker fieldInitializer = mark();
        PsiBuilder.Marker expr = mark();
        expectToken(OCTokenTypes.IDENTIFIER, "field name expected");
        done(expr, OCElementTypes.QUALIFIED_DESIGNATOR);
        // The form "field: value" is a designated initializer. A bare identifier is rolled back
        // and parsed as an expression.
        if (tt() == OCTokenTypes.COLON) {
          expectToken(OCTokenTypes.COLON, ": expected");
          if (tt() == OCTokenTypes.LBRACE) {
            parseCompoundInitializer();
          }
          else {
            parseAssignmentExpression(false);
          }
          done(fieldInitializer, OCElementTypes.DESIGNATED_INITIALIZER);
        }
        else {
          expr.drop();
          rollbackTo(fieldInitializer);
          // Stopping when the expression fails keeps the loop from spinning on a token it cannot
          // consume.
          if (!parseAssignmentExpression(false)) break;
        }
      }
      else if (t == OCTokenTypes.LBRACE) {
        parseCompoundInitializer();
      }
      else {
        if (!parseAssignmentExpression(false)) break;
      }
      if (tt() != OCTokenTypes.COMMA) break;
      advance();
    }
    expectToken(OCTokenTypes.RBRACE, "missing }");
    done(compound, OCElementTypes.COMPOUND_INITIALIZER);
  }

  /*
      declarator :
      pointer{opt} direct-declarator
     */
  private DeclaratorParsingResult parseDeclarator(DeclarationContext context) {
    return parseDeclarator(context, false, false, false, TypeParsingResult.TYPE_PARSED_FOR_SURE);
  }

  private enum DeclaratorParsingResult {
    PARSED_FUNCTION, PARSED, FAIL, PARSED_EMPTY, FAIL_EMPTY;

    public boolean isOk() {
      return this == PARSED_FUNCTION || this == PARSED || this == PARSED_EMPTY;
    }

    public boolean isEmpty() {
      return this == PARSED_EMPTY || this == FAIL_EMPTY;
    }

    /**
     * A function result takes precedence over an empty one.
     */
    public static DeclaratorParsingResult parsed(boolean empty, boolean function) {
      return function ? PARSED_FUNCTION : empty ? PARSED_EMPTY : PARSED;
    }

    public static DeclaratorParsingResult fail(boolean empty) {
      return empty ? FAIL_EMPTY : FAIL;
    }
  }

  private DeclaratorParsingResult parseDeclarator(DeclarationContext context,
                                                  boolean abstr,
                                                  boolean isTypedef,
                                                  boolean isTemplate,
                                                  TypeParsingResult isConstr) {
    boolean empty = true;
    boolean sureNonInitializer = false;
    boolean function = false;
    boolean isPointer = false;
    myLastDeclaratorName = null;
    // After an ARC or type qualifier, a code-block declarator is handled with FILE rules, so a
    // later '(' is read as a nested declarator instead of needing TYPE_PARSED_FOR_SURE.
    while (OCTokenTypes.ARC_TYPE_QUALIFIERS.contains(tt())) {
      if (context == DeclarationContext.CODE_BLOCK) {
        context = DeclarationContext.FILE;
      }
      advance();
      empty = false;
    }
    while (true) {
      IElementType tt = tt();
      if (tt == OCTokenTypes.MUL ||
          tt == OCTokenTypes.XOR ||
          tt == OCTokenTypes.AND ||
          tt == OCTokenTypes.ANDAND) {
        advance();
        isPointer = true;
      }
      else if (myIsCppSupport && tt == OCTokenTypes.IDENTIFIER && tryParseQualifiedPointer()) {
        isPointer = true;
      }
      else
        break;

      while (OCTokenTypes.TYPE_QUALIFIERS.contains(tt())) {
        if (context == DeclarationContext.CODE_BLOCK) {
          context = DeclarationContext.FILE;
        }
        advance();
      }
      empty = false;
    }

    // Inside a code block, '(' opens a nested declarator only when the type is certain or the
    // declarator is abstract. Otherwise "T (x)" is left to the initializer check below.
    if (tt() == OCTokenTypes.LPAR &&
        context != DeclarationContext.CPP_NEW_EXPRESSION &&
        (isConstr == TypeParsingResult.TYPE_PARSED_FOR_SURE ||
         context != DeclarationContext.CODE_BLOCK || abstr)) {
      // In a parameter list, an empty parenthesized part such as "int ()" is rolled back, so the
      // loop below parses it as a parameter list.
      final PsiBuilder.Marker m = context == DeclarationContext.PARAMETER_LIST ? mark() : null;
      advance();
      DeclaratorParsingResult ok;
      // "(name" where name is a known value cannot start a declarator here.
      if (context == DeclarationContext.CODE_BLOCK &&
          OCTypedefsScope.isValue(detectTypeNameKind(false))) {
        ok = DeclaratorParsingResult.FAIL;
      } else {
        ok = parseDeclarator(context, abstr, isTypedef, isTemplate, isConstr);
      }
      expectToken(OCTokenTypes.RPAR, ") expected");
      if(m != null) {
        if (ok.isEmpty()) {
              rollbackTo(m);
            } else {
              m.drop();
          empty = false;
            }
      }
      else {
        empty = false;
      }
        if (!ok.isOk()) return DeclaratorParsingResult.fail(empty);
    }
    else if (context == DeclarationContext.PARAMETER_LIST) {
      if (!abstr && ttOrTypeName() == OCTokenTypes.IDENTIFIER) {
        if (!myIsInsideTypeNameParsing) {
          // Parameter names are recorded as values so that later lookups of the same name are not
          // treated as type names.
          myLocalTypedefs.defineValue(myBuilder.getTokenText(), false);
        }
        advance();
        empty = false;
      }
    }
    else if (!abstr) {
      if (tt() == OCTokenTypes.IDENTIFIER ||
          ttOrCppEquivalent() == OCTokenTypes.TILDE ||
          tt() == OCTokenTypes.COLON2X) {
        if (isTypedef) {
          expectIdentifier_lexerHack("Expecting type name", false, false);
        }
        else {
          myLastDeclaratorSingleName = myBuilder.getTokenText();
          final List<String> ident = parseQualifiedIdentifier(null, true, null);
          // A qualified name such as "A::f" is an out-of-line member, so a following '(' is always
          // a parameter list and never an initializer.
          if (ident != null && ident.size() > 1) {
            sureNonInitializer = true;
            myLastDeclaratorName = ident;
            myLastDeclaratorSingleName = ident.get(ident.size() - 1);
          }
        }
        empty = false;
      }
      else {
        return DeclaratorParsingResult.fail(empty);
      }
    }

    // Because && binds tighter than ||, '[' is still consumed inside a new-expression while '(' is
    // not.
    while (context != DeclarationContext.CPP_NEW_EXPRESSION && tt() == OCTokenTypes.LPAR || tt() == OCTokenTypes.LBRACKET) {
      if (tt() == OCTokenTypes.LPAR) {
        if (!sureNonInitializer && !isTemplate && detectCppInitializer(context, false, false)) {
          parseExpressionList();
        }
        else {
          // parseParameterList parses nested declarators that overwrite these fields, so they are
          // saved and restored around it.
          final List<String> name = myLastDeclaratorName;
          final String singleName = myLastDeclaratorSingleName;
          enterNamespaceOfDeclarator(name, singleName);
          parseParameterList();
          function = true;
          leaveNamespaceOfDeclarator(name, singleName);

          myLastDeclaratorName = name;
          myLastDeclaratorSingleName = singleName;
        }
      }
      else {
        parseArrayDecl();
      }
      empty = false;
    }


    if (tt() == OCTokenTypes.CONST_KEYWORD) {
      // A trailing 'const' is tried as the start of a parameter declaration. If that parse
      // succeeds, the 'const' is left unconsumed for the caller.
      if (context != DeclarationContext.STRUCT && (myLastDeclaratorName == null || myLastDeclaratorName.size() <= 1)) {
        PsiBuilder.Marker marker = mark();
        advance();

        DeclarationParsingResult declaration = parseDeclaration(DeclarationContext.PARAMETER_LIST, true);
        rollbackTo(marker);
        if (declaration == DeclarationParsingResult.PARSED) {
          return DeclaratorParsingResult.parsed(empty, function);
        }
        advance();
      }
      else {
        advance();
      }
    }

    while (OCTokenTypes.TYPE_QUALIFIERS.contains(tt())) {
      advance();
    }

    // '->' after the declarator introduces a trailing return type.
    if (myIsCppSupport && tt() == OCTokenTypes.DEREF) {
      advance();
      parseTypeExpression();
    }

    if (isCppKeyword(OCTokenTypes.THROW_CPP_KEYWORD)) {
      parseExceptionSpecification();
    }

    //bitfield
    if (tt() == OCTokenTypes.COLON && !myIsInsideLoop) {
      advance();
      if (context == DeclarationContext.STRUCT) {
        // In a struct, a declarator with no return type followed by an identifier starts a
        // constructor initializer list. Anything else is a bitfield width.
        if (isConstr.isEmpty() && tt() == OCTokenTypes.IDENTIFIER) {
          parseConstructorInitializationList();
        } else {
          parseConstantExpression();
        }
      }
      else if (isConstr.isEmpty()) {
        parseConstructorInitializationList();
      }
    }
    return DeclaratorParsingResult.parsed(empty, function);
  }

  private void parseExceptionSpecification() {
    PsiBuilder.Marker throwClause = mark();
    advance();
    if (tt() == OCTokenTypes.LPAR) {
      advance();
      boolean first = true;
      // Accepts "throw()", "throw(...)" and "throw(A, B)". A failed type name stops the loop so no
      // token is parsed twice.
      for (; !eof() && tt() != OCTokenTypes.RPAR; first = false) {
        if (!first) {
          expectToken(OCTokenTypes.COMMA, "Expecting ','");
        }
        if (tt() == OCTokenTypes.ELLIPSIS) {
          advance();
        } else {
          boolean r = parseTypeName();
          if (!r) {
            break;
          }
        }
      }
      expectToken(OCTokenTypes.RPAR, "Expecting ')'");
    }
    done(throwClause, OCElementTypes.UNKNOWN_CPP_CODE);
  }

  private void parseConstructorInitializationList() {
    PsiBuilder.Marker initializationList = mark();
    // The list runs until the '{' of the constructor body, and a missing separator ends it with an
    // error.
    while (!eof() && tt() != OCTokenTypes.LBRACE) {
      parseConstructorFieldInitializer();

      if (tt() == OCTokenTypes.COMMA) {
        advance();
      } else {
        if (tt() != OCTokenTypes.LBRACE) {
          error("',' or '{' expected");
          break;
        }
      }
    }

    done(initializationList, OCElementTypes.CPP_CONSTRUCTOR_INITIALIZATION_LIST);
  }

}
