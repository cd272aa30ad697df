package com.jetbrains.objc.psi.impl;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.OCTypedefsScope;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCParsing {
  private enum MessagePassingContext {
    None, InReiceiver, InParameter
  }

  /**
   * Tells whether parsing is inside the receiver or a parameter of a message send; cast parsing
   * reads it, while subscripts and ?: middle operands reset it to None.
   */
  private MessagePassingContext myIsInMessagePassingParameter = MessagePassingContext.None;
  private boolean myIsInsideTypeNameParsing = false;
  private boolean myIsCppSupport = true;
  @NotNull
  private OCTypedefsScope myLocalTypedefs;
  @Nullable
  private java.util.List<String> myLastDeclaratorName;
  private String myLastDeclaratorSingleName;

  enum DeclaratorsParsingResult {
    PARSED_FUNCTION, PARSED, FAIL;

    public boolean isOk() {
      return this == PARSED_FUNCTION || this == PARSED;
    }
  }

  private enum DeclarationContext {
    FILE, STRUCT, PARAMETER_LIST, CODE_BLOCK, CPP_NEW_EXPRESSION
  }

  private enum TypeParsingResult {
    TYPE_PARSED_FOR_SURE, TYPE_PARSED, EMPTY_TYPE_PARSED, NONE;

    /**
     * Both count as empty, though tryMarkStructFieldDeclaration rejects NONE at once and
     * EMPTY_TYPE_PARSED only after the declarators fail.
     */
    public boolean isEmpty() {
      return this == NONE || this == EMPTY_TYPE_PARSED;
    }
  }

  /**
   * Tries to parse one member declaration. Returns false after rolling back to the start, leaving
   * the input untouched, when no member is found; otherwise marks a function definition, function
   * predefinition or declaration and returns true, reporting errors instead of backing out.
   */
  private boolean tryMarkStructFieldDeclaration(String structName, boolean objcClass) {
    final PsiBuilder.Marker structEntry = mark();
    parseAttributes();
    boolean wasAuto = false;
    // auto counts as a specifier here only without C++ support; wasAuto is passed on to the type
    // parsing. The same loop runs again after the template check, so specifiers may stand on both
    // sides of template clauses.
    while (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(ttOrCppKeyword(
            OCTokenTypes.CPP_KEYWORDS)) || !myIsCppSupport && tt() == OCTokenTypes.AUTO_KEYWORD) {
      if (tt() == OCTokenTypes.AUTO_KEYWORD) {
        wasAuto = true;
      }
      advance();
    }
    java.util.List<String> localTypenames = null;
    java.util.List<OCTypedefsScope.Kind> kinds = null;
    java.util.List<OCTypedefsScope.Kind> localTypenamesKind = null;
    boolean isTemplate = false;
    // Several template clauses in a row all add to the same lists; the lists are created only
    // here, so without a template they stay null.
    while (isCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD)) {
      isTemplate = true;
      if (localTypenames == null) {
        localTypenames = new ArrayList<String>();
        kinds = new ArrayList<OCTypedefsScope.Kind>();
      }
      parseTemplateSpecifier(localTypenames, kinds);
      // The kinds returned here are what defineTypedefsList is called with again on the exits
      // below, with null lists when there was no template.
      localTypenamesKind = myLocalTypedefs.defineTypedefsList(localTypenames, kinds);
    }
    if (isCppKeyword(OCTokenTypes.USING_CPP_KEYWORD)) {
      parseUsingStatement(structEntry);
      return true;
    }
    while (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(ttOrCppKeyword(
            OCTokenTypes.CPP_KEYWORDS)) || !myIsCppSupport && tt() == OCTokenTypes.AUTO_KEYWORD) {
      if (tt() == OCTokenTypes.AUTO_KEYWORD) {
        wasAuto = true;
      }
      advance();
    }
    final IElementType first = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    boolean isTypedef = first == OCTokenTypes.TYPEDEF_KEYWORD;
    TypeParsingResult result = parseSpecifierQualifierList(DeclarationContext.STRUCT, structName,
            isTypedef, isTemplate, wasAuto, true);
    // Only NONE is rejected here; EMPTY_TYPE_PARSED goes on to the declarators and is rejected
    // only if they fail too. Inside a template there is no rollback, so the template clause is
    // kept as a member.
    if (result == TypeParsingResult.NONE && !isTemplate) {
      rollbackTo(structEntry);
      myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
      return false;
    }
    final DeclaratorsParsingResult parseResult =
            parseDeclarators(DeclarationContext.STRUCT, isTypedef, isTemplate, result);
    if (!parseResult.isOk() && tt() != OCTokenTypes.SEMICOLON) {
      if (result == TypeParsingResult.EMPTY_TYPE_PARSED && !isTemplate) {
        rollbackTo(structEntry);
        myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
        return false;
      }
      error("Declarator expected");
    }
    if (isCppKeyword(OCTokenTypes.OVERRIDE_CPP_KEYWORD)) {
      remapCurrentToken(OCTokenTypes.OVERRIDE_CPP_KEYWORD);
      advance();
    }
    if (tt() == OCTokenTypes.LBRACE) {
      // Copied into locals so leaveNamespaceOfDeclarator gets the same values as
      // enterNamespaceOfDeclarator, after the field is cleared and the body is parsed.
      final java.util.List<String> name = myLastDeclaratorName;
      final String singleName = myLastDeclaratorSingleName;
      enterNamespaceOfDeclarator(name, singleName);
      // A declarator named like the enclosing struct is not defined as a value, so the struct name
      // keeps its kind. With a body the name goes to the parent scope; without one it goes to the
      // current scope.
      if (myLastDeclaratorSingleName != null && !myLastDeclaratorSingleName.equals(structName)) {
        myLocalTypedefs.getParent().defineValue(myLastDeclaratorSingleName, isTemplate);
      }
      myLastDeclaratorSingleName = null;
      parseCompoundStatement();
      leaveNamespaceOfDeclarator(name, singleName);
      done(structEntry, OCElementTypes.FUNCTION_DEFINITION);
    } else {
      if (myLastDeclaratorSingleName != null && !myLastDeclaratorSingleName.equals(structName)) {
        myLocalTypedefs.defineValue(myLastDeclaratorSingleName, isTemplate);
      }
      myLastDeclaratorSingleName = null;
      if (tt() == OCTokenTypes.SEMICOLON) {
        advance();
      } else {
        error("Missing ;");
      }
      // For a typedef or inside an Objective-C class, a function declarator still yields a plain
      // DECLARATION.
      final boolean function = !isTypedef && !objcClass && parseResult == DeclaratorsParsingResult.PARSED_FUNCTION;
      done(structEntry, function ? OCElementTypes.FUNCTION_PREDEFINITION : OCElementTypes.DECLARATION);
    }
    myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
    return true;
  }

  private boolean parseAssignmentExpression(boolean allowEmpty) {
    return parseAssignmentExpression(allowEmpty, false);
  }

  private boolean parseAssignmentExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseConditionalExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    if (OCTokenTypes.ASSIGNMENT_OPERATIONS.contains(ttOrCppEquivalent())) {
      advance();

      // Right recursion makes assignment right-associative: a = b = c becomes a = (b = c).
      parseAssignmentExpression(false, inTemplate);
      done(expr, OCElementTypes.ASSIGNMENT_EXPRESSION);
    } else {
      expr.drop();
    }
    return true;
  }

  private boolean parseConditionalExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseOrOrExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    if (tt() == OCTokenTypes.QUEST) {
      advance();

      // the middle operand is parsed outside of any message-passing context
      MessagePassingContext insideMessage = myIsInMessagePassingParameter;
      myIsInMessagePassingParameter = MessagePassingContext.None;
      // try/finally restores the outer context even if parsing the middle operand throws.
      try {
        parseExpression(true);
      } finally {
        myIsInMessagePassingParameter = insideMessage;
      }
      expectToken(OCTokenTypes.COLON, "Expecting ':'");
      parseAssignmentExpression(false, inTemplate);
      done(expr, OCElementTypes.CONDITIONAL_EXPRESSION);
    } else {
      expr.drop();
    }
    return true;
  }

  private boolean parseOrOrExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseAndAndExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    // Each binary level loops with precede(), so one level's operators nest to the left: a || b ||
    // c becomes (a || b) || c. Only a missing first operand returns false; right operands are
    // parsed with allowEmpty false, never as optional.
    while (tt() == OCTokenTypes.OROR) {
      advance();
      parseAndAndExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseAndAndExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseOrExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    // ttOrCppEquivalent lets C++ alternative spellings such as and, bitor, xor and bitand stand
    // for these operators.
    while (ttOrCppEquivalent() == OCTokenTypes.ANDAND) {
      advance();
      parseOrExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseOrExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseXorExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    while (ttOrCppEquivalent() == OCTokenTypes.OR) {
      advance();
      parseXorExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseXorExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseAndExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    while (ttOrCppEquivalent() == OCTokenTypes.XOR) {
      advance();
      parseAndExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseAndExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseEqualityExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    while (ttOrCppEquivalent() == OCTokenTypes.AND) {
      advance();
      parseEqualityExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseEqualityExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseRelationalExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    // not_eq maps to != through ttOrCppEquivalent; == has no alternative spelling, so plain tt()
    // is enough.
    while (tt() == OCTokenTypes.EQEQ || ttOrCppEquivalent() == OCTokenTypes.EXCLEQ) {
      advance();
      parseRelationalExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseRelationalExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    // inTemplate stops at this level; shift and lower levels never receive it.
    if (!parseShiftExpression(allowEmpty)) {
      expr.drop();
      return false;
    }
    // Inside a template argument list > is not an operator, so it is left to close the list; <, <=
    // and >= still are.
    IElementType tt = tt();
    while (tt == OCTokenTypes.LT || (!inTemplate && tt == OCTokenTypes.GT) || tt == OCTokenTypes.LTEQ ||
            tt == OCTokenTypes.GTEQ) {
      advance();
      parseShiftExpression(false);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
      tt = tt();
    }
    expr.drop();
    return true;
  }

  private boolean parseShiftExpression(boolean allowEmpty) {
    PsiBuilder.Marker expr = mark();
    if (!parseAdditiveExpression(allowEmpty)) {
      expr.drop();
      return false;
    }
    while (tt() == OCTokenTypes.LTLT || tt() == OCTokenTypes.GTGT) {
      advance();
      parseAdditiveExpression(false);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseAdditiveExpression(boolean allowEmpty) {
    PsiBuilder.Marker expr = mark();
    if (!parseMultiplicativeExpression(allowEmpty)) {
      expr.drop();
      return false;
    }
    while (tt() == OCTokenTypes.PLUS || tt() == OCTokenTypes.MINUS) {
      advance();
      parseMultiplicativeExpression(false);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseMultiplicativeExpression(boolean allowEmpty) {
    PsiBuilder.Marker expr = mark();
    if (!parseCastExpression(allowEmpty)) {
      expr.drop();
      return false;
    }
    while (tt() == OCTokenTypes.MUL || tt() == OCTokenTypes.DIV || tt() == OCTokenTypes.PERC) {
      advance();
      parseCastExpression(false);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseCppCastExpression() {
    final IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_CAST_OPERATIONS);
    if (OCTokenTypes.CPP_CAST_OPERATIONS.contains(tt)) {
      final PsiBuilder.Marker expr = mark();
      advance();
      expectToken(OCTokenTypes.LT, "Expecting '<'");
      parseTypeExpression();
      expectToken(OCTokenTypes.GT, "Expecting '>'");
      expectToken(OCTokenTypes.LPAR, "Expecting '('");
      parseExpression(false);
      expectToken(OCTokenTypes.RPAR, "Expecting ')'");
      done(expr, OCElementTypes.CAST_EXPRESSION);
      return true;
    }
    return false;
  }

  private boolean parseCastExpression(boolean allowEmpty) {
    IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    if (tt == OCTokenTypes.LPAR) {
      // is it paren type expression?
      PsiBuilder.Marker typeTest = mark();
      advance();
      IElementType typeFirst = ttOrTypeName();
      boolean wasIdentifier = typeFirst == OCTokenTypes.IDENTIFIER || typeFirst == OCTokenTypes.COLON2X;
      OCTypedefsScope.Kind isType = detectTypeNameKind(false);
      // The lookahead only records the first token inside the parentheses and its type kind, then
      // returns to '(' so tryParseTypeInParens starts from the same place.
      rollbackTo(typeTest);
      PsiBuilder.Marker expr = mark();
      if (!tryParseTypeInParens()) {
        // not type but parentheses
        rollbackTo(expr);
        return parseUnaryExpression(allowEmpty);
      } else if (tt() == OCTokenTypes.LBRACE) {
        // compound value (like (struct T) {1})
        parseCompoundInitializer();
      } else if (tt() == OCTokenTypes.RPAR || tt() == OCTokenTypes.COMMA || tt() == OCTokenTypes.SEMICOLON ||
              ((typeFirst == OCTokenTypes.IDENTIFIER || typeFirst == OCTokenTypes.COLON2X) && !OCTypedefsScope.isType(isType)) &&
                      (!OCTokenTypes.LITERALS.contains(tt()) && tt() != OCTokenTypes.IDENTIFIER)) {
        // not a cast
        rollbackTo(expr);
        // Reparse as a parenthesized expression when nothing follows the parentheses, or when a
        // name not known as a type is followed by neither a literal nor an identifier: (x) + 1
        // with x not a type lands here, while (T) y stays a cast. allowEmpty is false since the
        // '(' guarantees an operand.
        return parseUnaryExpression(false);
      } else {
        if (tt() == OCTokenTypes.IDENTIFIER) {
          PsiBuilder.Marker check = mark();
          advance();
          final boolean inReiceiver = myIsInMessagePassingParameter == MessagePassingContext.InReiceiver;
          final boolean inParameterOrReiceiver =
                  inReiceiver || myIsInMessagePassingParameter == MessagePassingContext.InParameter;
          // In a receiver, [(a) b] reads b as a selector, and in a receiver or parameter, (a) b:
          // reads b as a selector part, so the parentheses are not a cast there.
          if ((inParameterOrReiceiver && tt() == OCTokenTypes.COLON) ||
                  (inReiceiver && tt() == OCTokenTypes.RBRACKET)) {
            // parenthesized expression followed by a selector part of a message send
            rollbackTo(expr);
            return parseUnaryExpression(allowEmpty);
          }
          rollbackTo(check);
        }
        // The operand is itself a cast expression, so (A)(B)x nests two casts. If it is missing
        // and the parentheses began with a name not known as a value, the cast is kept with no
        // operand; otherwise the whole thing is reparsed as parentheses.
        if (!parseCastExpression(false)) {
          if (!wasIdentifier || OCTypedefsScope.isValue(isType)) {
            // no operand for a cast, reparse as parentheses
            rollbackTo(expr);
            return parseUnaryExpression(false);
          }
        }
      }
      done(expr, OCElementTypes.CAST_EXPRESSION);
      return true;
    } else if (myIsCppSupport && OCTokenTypes.SIMPLE_TYPE_SPECIFIERS.contains(tt) &&
            tt != OCTokenTypes.IDENTIFIER) {
      // Functional-style cast such as int(x), C++ only; IDENTIFIER is excluded, so name( is left
      // to the call path.
      final PsiBuilder.Marker expr = mark();
      advance();
      if (tt() == OCTokenTypes.LPAR) {
        // functional-style cast arguments
        parseExpressionList();
      } else {
        error("Expected '('");
      }
      done(expr, OCElementTypes.CAST_EXPRESSION);
      return true;
    } else {
      return parseUnaryExpression(allowEmpty);
    }
  }

  private boolean parseTypeName() {
    if (tt() == OCTokenTypes.TYPEOF_KEYWORD || isCppKeyword(OCTokenTypes.DECLTYPE_CPP_KEYWORD)) {
      return parseTypeOfExpression();
    }
    if (parseSpecifierQualifierList(false) == TypeParsingResult.NONE) {
      return false;
    }
    boolean old = myIsInsideTypeNameParsing;
    // Restored afterwards so a nested type name leaves the outer flag as it was.
    myIsInsideTypeNameParsing = true;
    boolean ok = parseDeclarator(DeclarationContext.PARAMETER_LIST, true, false, false,
            TypeParsingResult.TYPE_PARSED_FOR_SURE).isOk();
    myIsInsideTypeNameParsing = old;
    return ok;
  }

  private void parseTypeNameInNewExpression() {
    final PsiBuilder.Marker mark = mark();
    if (tt() == OCTokenTypes.TYPEOF_KEYWORD || isCppKeyword(OCTokenTypes.DECLTYPE_CPP_KEYWORD)) {
      parseTypeOfExpression();
    } else {
      if (parseSpecifierQualifierList(DeclarationContext.CODE_BLOCK, null, false, true, false,
              false) != TypeParsingResult.NONE) {
        parseDeclarator(DeclarationContext.CPP_NEW_EXPRESSION, true, false, false,
                TypeParsingResult.TYPE_PARSED_FOR_SURE);
      }
    }
    // TYPE_ELEMENT is closed even when no specifiers were parsed.
    done(mark, OCElementTypes.TYPE_ELEMENT);
  }


  private boolean parseUnaryExpression(boolean allowEmpty) {
    IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    if (tt == OCTokenTypes.PLUSPLUS || tt == OCTokenTypes.MINUSMINUS) {
      PsiBuilder.Marker expr = mark();
      advance();
      // ++ and -- take a unary expression, while the other unary operators take a cast expression,
      // as in -(int)x.
      parseUnaryExpression(false);
      done(expr, OCElementTypes.PREFIX_EXPRESSION);
      return true;
    } else if (tt == OCTokenTypes.SIZEOF_KEYWORD || tt == OCTokenTypes.ALIGNOF_KEYWORD) {
      return parseSizeofOrTypeidExpression();
    } else {
      if (myIsCppSupport) {
        // The leading :: is consumed only to look for new or delete; for anything else the
        // rollback returns it to the postfix path.
        final PsiBuilder.Marker start = mark();
        if (tt == OCTokenTypes.COLON2X) {
          advance();
        }
        tt = ttOrCppKeyword(OCTokenTypes.CPP_UNARY_OPERATIONS);
        if (tt == OCTokenTypes.NEW_CPP_KEYWORD) {
          parseCppNewExpression();
          done(start, OCElementTypes.CPP_NEW_EXPRESSION);
          return true;
        } else if (tt == OCTokenTypes.DELETE_CPP_KEYWORD) {
          parseCppDeleteExpression();
          done(start, OCElementTypes.CPP_DELETE_EXPRESSION);
          return true;
        }
        rollbackTo(start);
      }
      if (OCTokenTypes.UNARY_OPERATIONS.contains(ttOrCppEquivalent())) {
        PsiBuilder.Marker expr = mark();
        advance();
        parseCastExpression(false);
        done(expr, OCElementTypes.UNARY_EXPRESSION);
        return true;
      } else {
        return parsePostfixExpression(allowEmpty);
      }
    }
  }

  private boolean parsePostfixExpression(boolean allowEmpty) {
    PsiBuilder.Marker expr = mark();
    if (OCTokenTypes.CPP_CAST_OPERATIONS.contains(
            ttOrCppKeyword(OCTokenTypes.CPP_CAST_OPERATIONS))) {
      parseCppCastExpression();
    } else if (!parsePrimaryExpression(allowEmpty)) {
      expr.drop();
      return false;
    }
    while (true) {
      final IElementType token = tt();
      if (token == OCTokenTypes.LBRACKET) {
        // A '[' after an expression is a subscript only if a ']' closes it; otherwise the rollback
        // leaves the '[' unconsumed for the caller and the postfix chain ends.
        PsiBuilder.Marker copy = mark();
        advance();
        final MessagePassingContext insideMessage = myIsInMessagePassingParameter;
        myIsInMessagePassingParameter = MessagePassingContext.None;
        parseExpression(false);
        myIsInMessagePassingParameter = insideMessage;

        // A ';' inside the brackets is reported and skipped, so a[i; ] still closes as a
        // subscript.
        if (tt() == OCTokenTypes.SEMICOLON) {
          error("Expecting ']'");
          advance();
        }
        if (tt() != OCTokenTypes.RBRACKET) {
          rollbackTo(copy);
          expr.drop();
          break;
        }
        copy.drop();
        advance();
        done(expr, OCElementTypes.ARRAY_SLICE_EXPRESSION);
      } else if (token == OCTokenTypes.LPAR) {
        parseExpressionList();
        done(expr, OCElementTypes.CALL_EXPRESSION);
      } else if (token == OCTokenTypes.DOT || token == OCTokenTypes.DEREF) {
        PsiBuilder.Marker accessor = mark();
        advance();
        done(accessor, OCElementTypes.QUALIFIED_EXPRESSION_ACCESSOR);
        parseQualifiedIdentifier();
        done(expr, OCElementTypes.QUALIFIED_EXPRESSION);
      } else if (token == OCTokenTypes.PLUSPLUS || token == OCTokenTypes.MINUSMINUS) {
        advance();
        done(expr, OCElementTypes.POSTFIX_EXPRESSION);
      } else {
        expr.drop();
        break;
      }
      // Each postfix operator wraps what came before: a.b(c)[d] nests as ((a.b)(c))[d].
      expr = expr.precede();
    }
    return true;
  }
}
