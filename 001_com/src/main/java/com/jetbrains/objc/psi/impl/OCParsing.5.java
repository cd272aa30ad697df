package com.jetbrains.objc.psi.impl;
import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCPunctuatorElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.OCTypedefsScope;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCParsing {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.objc.psi.impl.OCParsing");
  private final PsiBuilder myBuilder;
  @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
  private OCPunctuatorElementType myExtraToken; // lexer hack: the '>' left over after splitting '>>'
  private boolean myIsInTemplateArgument = false; // set while a template argument is being parsed
  private boolean myIsCppSupport = true;
  @NotNull
  private OCTypedefsScope myLocalTypedefs;

  enum DeclaratorsParsingResult {
    PARSED_FUNCTION, 
    PARSED,
    FAIL;

    public boolean isOk() {
      return this == PARSED_FUNCTION || this == PARSED;
    }
  }

  private enum DeclarationContext {
    FILE, STRUCT, PARAMETER_LIST, CODE_BLOCK, CPP_NEW_EXPRESSION
  }
  
  private enum DeclaratorParsingResult {
    PARSED_FUNCTION, PARSED, FAIL, PARSED_EMPTY, FAIL_EMPTY; 
    public boolean isOk() {
      // PARSED_EMPTY still counts as success; only the FAIL variants do not.
      return this == PARSED_FUNCTION || this == PARSED || this == PARSED_EMPTY;
    }
    public boolean isEmpty() {
      return this == PARSED_EMPTY || this == FAIL_EMPTY;
    }
    /**
     * A function result wins over emptiness, so parsed(true, true) gives PARSED_FUNCTION.
     */
    public static DeclaratorParsingResult parsed(boolean empty, boolean function) {
      return function ? PARSED_FUNCTION : empty ? PARSED_EMPTY : PARSED;
    }
    public static DeclaratorParsingResult fail(boolean empty) {
      return empty ? FAIL_EMPTY : FAIL;
    }
  }

  // qualifiedType '(' exprList ')'
  private void parseConstructorFieldInitializer() {
    PsiBuilder.Marker initializer = mark();
    PsiBuilder.Marker refElement = mark();
    parseQualifiedCppType();
    done(refElement, OCElementTypes.REFERENCE_ELEMENT);
    if (tt() == OCTokenTypes.LPAR) {
      parseExpressionList();
      // A ';' is consumed only when ')' directly follows it; otherwise the position is restored.
      if (tt() == OCTokenTypes.SEMICOLON) {
        PsiBuilder.Marker start = mark();
        advance(); // ;
        if (tt() == OCTokenTypes.RPAR) {
          advance(); // )
          start.drop();
        } else {
          rollbackTo(start);
        }
      }
    } else {
      error("Expecting '('");
    }
    done(initializer, OCElementTypes.CPP_CONSTRUCTOR_FIELD_INITIALIZER);
  }

  /**
   * Must be paired with leaveNamespaceOfDeclarator using the same arguments, because leave pops
   * exactly as many scopes as this pushes. For [A, B, f], A and then B are pushed, but f is not.
   */
  private void enterNamespaceOfDeclarator(List<String> declaratorName, String singleName) {
    if (declaratorName != null && declaratorName.size() > 1) {
      int deep = declaratorName.size() - 1;
      for (int i = 0; i < deep; ++i) {
        final String name = declaratorName.get(i);
        if (name != null) {
          myLocalTypedefs = myLocalTypedefs.defineNamespace(name);
        }
      }
    }
    else if (singleName != null) {
      myLocalTypedefs = myLocalTypedefs.defineNamespace(singleName);
    }
  }

  private void leaveNamespaceOfDeclarator(List<String> declaratorName, String singleName) {
    if (declaratorName != null && declaratorName.size() > 1) {
      int deep = declaratorName.size() - 1;
      for (int i = 0; i < deep; ++i) {
        final String name = declaratorName.get(i);
        // Null components were skipped on entry, so they are skipped here too to keep the scope
        // count balanced.
        if (name != null) {
          myLocalTypedefs = myLocalTypedefs.getParent();
          LOG.assertTrue(myLocalTypedefs != null);
        }
      }
    }
    else if (singleName != null) {
      myLocalTypedefs = myLocalTypedefs.getParent();
    }
  }

  /**
   * Pure lookahead that always rolls back. It is true for a qualified name followed by '(' whose
   * last two components match, e.g. A::A(.
   */
  private boolean detectQualifiedIdentifierInConstructor() {
    PsiBuilder.Marker start = mark();
    List<String> qualifiedName = parseQualifiedIdentifier(null, true, null);
    boolean par = tt() == OCTokenTypes.LPAR;
    rollbackTo(start);
    if (par && qualifiedName != null) {
      int size = qualifiedName.size();
      if (size > 1) {
        return qualifiedName.get(size - 1).equals(qualifiedName.get(size - 2));
      }
    }
    return false;
  }

  // qualified name ending in '::*'
  private boolean tryParseQualifiedPointer() {
    PsiBuilder.Marker start = mark();
    List<String> qualifiedName = parseQualifiedIdentifier(null, true, null);
    if (qualifiedName != null) {
      int size = qualifiedName.size();
      if (size != 0 && "*".equals(qualifiedName.get(size - 1))) {
        done(start, OCElementTypes.CPP_QUALIFIED_POINTER);
        return true;
      }
    }
    rollbackTo(start);
    return false;
  }

  private List<String> parseQualifiedIdentifier() {
    return parseQualifiedIdentifier(null, false, null);
  }

  private List<String> parseQualifiedIdentifierInDeclarator(boolean isTemplate, String message) {
    return parseQualifiedIdentifier(OCTypedefsScope.getTypeKind(isTemplate), true, message);
  }

  private List<String> parseQualifiedCppType() {
    return parseQualifiedIdentifier(null, true, null);
  }

  private List<String> parseQualifiedIdentifier(OCTypedefsScope.Kind kind, boolean sureThatType, String message) {
    boolean isTemplate = false;
    // Each '::' closes this marker as a namespace qualifier and wraps it in a new one. For A::B::c
    // the qualifiers nest as ((A)::B), while the last component stays unwrapped because the final
    // marker is dropped.
    @SuppressWarnings("UnusedAssignment")
    PsiBuilder.Marker expr = mark();
    if (isCppKeyword(OCTokenTypes.TYPENAME_CPP_KEYWORD)) {
      // 'typename' guarantees that a type name follows
      sureThatType = true;
      advance();
    } else if (isCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD)) {
      isTemplate = true;
      advance();
    }
    if (ttOrCppEquivalent() == OCTokenTypes.TILDE) {
      advance(); // ~
    }
    String name = null;
    ArrayList<String> qualifiedName = null;
    // A leading '::' starts the list with an empty component. Without any '::' the method returns
    // null, even when a name was read.
    if (tt() == OCTokenTypes.COLON2X) {
      qualifiedName = new ArrayList<String>();
      qualifiedName.add("");
      advance();
    }

    if (kind != null) {
      expectIdentifier_lexerHack(message, kind == OCTypedefsScope.Kind.TEMPLATE_TYPE, false);
      if (tt() == OCTokenTypes.LT) {
        parseTemplateArgumentList();
      }
    } else {
      if (ttOrCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD) == OCTokenTypes.TEMPLATE_CPP_KEYWORD) {
        advance();
        isTemplate = true;
      }

      IElementType tt = ttOrCppKeyword(OCTokenTypes.OPERATOR_CPP_KEYWORD);
      if (tt == OCTokenTypes.OPERATOR_CPP_KEYWORD) {
        advance();
        expectCppOperatorSign();
      }
      else if (tt == OCTokenTypes.IDENTIFIER) {
        name = myBuilder.getTokenText();
        if (qualifiedName != null) {
          qualifiedName.add(name);
        }
        advance();
        if (tt() == OCTokenTypes.LT) {
          // '<' after a name is read as template arguments right away only when a type is certain
          // or the name is a known template. Otherwise the lookahead below decides.
          boolean isType = sureThatType || isTemplate || OCTypedefsScope.isTemplate(isLocalOrGlobalTypename(name));
          parseTemplateArgumentListIfPossible(isType);
        }
      }
    }
    while (tt() == OCTokenTypes.COLON2X) {
      if (qualifiedName == null) {
        qualifiedName = new ArrayList<String>();
        // The first component may be null here, for example when the name before '::' was an
        // operator.
        qualifiedName.add(name);
      }
      done(expr, OCElementTypes.CPP_NAMESPACE_QUALIFIER);
      expr = expr.precede();
      advance();
      isTemplate = false;
      if (isCppKeyword(OCTokenTypes.TYPENAME_CPP_KEYWORD)) {
        advance();
        isTemplate = true;
      }
      if (isCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD)) {
        advance();
        isTemplate = true;
      }
      if (ttOrCppEquivalent() == OCTokenTypes.TILDE) {
        advance(); // ~
      }
      IElementType tt = ttOrCppKeyword(OCTokenTypes.OPERATOR_CPP_KEYWORD);
      if (tt == OCTokenTypes.OPERATOR_CPP_KEYWORD) {
        advance();
        expectCppOperatorSign();
        // qualifiedName is never null inside the loop, because the first iteration creates it.
        qualifiedName.add("operator");
      }
      else if (tt == OCTokenTypes.MUL) {
        qualifiedName.add("*");
        advance();
      }
      else {
        // The token text is recorded before the identifier check, so a non-identifier still
        // appears as the last component when the loop breaks.
        final String tokenText = myBuilder.getTokenText();
        if (tokenText != null) {
          qualifiedName.add(tokenText);
        }
        if (!expectToken(OCTokenTypes.IDENTIFIER, "Expecting identifier")) {
          break;
        }
        if (tt() == OCTokenTypes.LT) {
          boolean isType = sureThatType || isTemplate || OCTypedefsScope.isTemplate(isLocalOrGlobalTypename(qualifiedName));
          parseTemplateArgumentListIfPossible(isType);
        }
      }
    }

    expr.drop();
    return qualifiedName;
  }

  /**
   * Without certainty, '<' is treated as an argument list only if the next token can start a type
   * and, for an identifier, that identifier names a C++ type and is not followed by '('. Otherwise
   * the '<' is left unconsumed.
   */
  private void parseTemplateArgumentListIfPossible(boolean sureThatType) {
    if (sureThatType) {
      parseTemplateArgumentList();
    }
    else {
      final PsiBuilder.Marker additionalTest = mark();
      advance();
      IElementType fa = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
      if (CPP_SPECIFIERS_FIRST.contains(fa) &&
          (fa != OCTokenTypes.IDENTIFIER || OCTypedefsScope.isCppType(detectTypeNameKind(true))) &&
          (fa != OCTokenTypes.IDENTIFIER || tt() != OCTokenTypes.LPAR)) {
        rollbackTo(additionalTest);
        parseTemplateArgumentList();
      }
      else {
        rollbackTo(additionalTest);
      }
    }
  }

  /**
   * Consumes tokens without building markers and recurses once per '::'. A '~' or leading '::' is
   * skipped only at the start of each segment.
   */
  private void skipQualifiedIdentifier() {
    if (tt() == OCTokenTypes.COLON2X) {
      advance();
    }
    if (ttOrCppEquivalent() == OCTokenTypes.TILDE) {
      advance(); // ~
    }

    if (tt() == OCTokenTypes.IDENTIFIER) {
      advance();
      if (tt() == OCTokenTypes.COLON2X) {
        skipQualifiedIdentifier();
      }
    }
  }

  /**
   * new[] and delete[] take two extra tokens, while ->*, () and [] take a second one. A
   * non-operator token is parsed as a type, which covers conversion operators.
   */
  private void expectCppOperatorSign() {
    IElementType t = ttOrCppKeyword(OCTokenTypes.OVERLOADED_CPP_OPERATORS);
    if (OCTokenTypes.OVERLOADED_CPP_OPERATORS.contains(t)) {
      advance();
      if ((t == OCTokenTypes.NEW_CPP_KEYWORD || t == OCTokenTypes.DELETE_CPP_KEYWORD) && tt() == OCTokenTypes.LBRACKET) {
        advance();
        expectToken(OCTokenTypes.RBRACKET, "Expecting ']'");
      }
      else if (t == OCTokenTypes.DEREF && tt() == OCTokenTypes.MUL) {
        advance();
      }
      else if (t == OCTokenTypes.LPAR && tt() == OCTokenTypes.RPAR) {
        advance();
      } else if (t == OCTokenTypes.LBRACKET && tt() == OCTokenTypes.RBRACKET) {
        advance();
      }
    }
    else {
      parseTypeNameInNewExpression();
    }
  }

  // '[' (static | qualifier)* ('*' | expr)? ']'
  private void parseArrayDecl() {
    assert tt() == OCTokenTypes.LBRACKET;
    advance();

    while (tt() == OCTokenTypes.STATIC_KEYWORD || OCTokenTypes.TYPE_QUALIFIERS.contains(tt())) {
      advance();
    }
    
    // '*' marks an unspecified size only when ']' follows directly. Otherwise it is rolled back
    // and read as the start of the size expression, e.g. [*p].
    if (tt() == OCTokenTypes.MUL) {
      PsiBuilder.Marker mark = mark();
      advance();
      if (tt() != OCTokenTypes.RBRACKET) {
        rollbackTo(mark);
      } else {
        mark.drop();
      }
    }

    if (tt() != OCTokenTypes.RBRACKET) {
      parseAssignmentExpression(true);
    }

    expectToken(OCTokenTypes.RBRACKET, "] missing");
  }

  // '<' arg (',' arg)* '>'
  private void parseTemplateArgumentList() {
    assert tt() == OCTokenTypes.LT;
    PsiBuilder.Marker paramlist = mark();
    advance();
    boolean first = true;
    // Both '>' and '>>' stop the loop, so a nested list such as A<B<C>> can end on one token.
    while (!eof() && tt() != OCTokenTypes.GT && tt() != OCTokenTypes.GTGT) {
      if (!first) {
        expectToken(OCTokenTypes.COMMA, "Expecting ','");
      }
      first = false;
      if (!parseTemplateArgument()) {
        break;
      }
    }
    // A closing '>>' ends this list and an enclosing one at once, so the whole token is consumed
    // here and the second '>' is recorded in myExtraToken.
    if (tt() == OCTokenTypes.GTGT) {
      advance();
      myExtraToken = OCTokenTypes.GT;
      done(paramlist, OCElementTypes.TEMPLATE_ARGUMENT_LIST);
    } else {
      expectToken(OCTokenTypes.GT, "Expecting '>'");
      done(paramlist, OCElementTypes.TEMPLATE_ARGUMENT_LIST);
    }
  }

  private boolean parseTemplateArgument() {
    // The flag is saved and restored on every return path, so nested template arguments do not
    // leave it set for the enclosing parse.
    final boolean inTemplateArgument = myIsInTemplateArgument;
    myIsInTemplateArgument = true;
    IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    final PsiBuilder.Marker start = mark();
    boolean parseTypeFirst;

    // look ahead to guess whether the argument is a type or an expression; the other is tried if the guess fails
    if (tt != OCTokenTypes.COLON2X && !CPP_SPECIFIERS_FIRST.contains(tt) ||
        (tt == OCTokenTypes.IDENTIFIER || tt == OCTokenTypes.COLON2X) && !detectTypeName(true) &&
        tt() != OCTokenTypes.COMMA && tt() != OCTokenTypes.GT && tt() != OCTokenTypes.GTGT) {
      // A leading '*', '&' or '&&' followed directly by ',', ')', '>' or '>>' is taken as a type;
      // any other operand makes it an expression.
      if (tt() != OCTokenTypes.MUL && tt() != OCTokenTypes.AND && tt() != OCTokenTypes.ANDAND) {
        parseTypeFirst = false;
        rollbackTo(start);
      }
      else {
        advance();
        if (tt() != OCTokenTypes.COMMA && tt() != OCTokenTypes.RPAR && tt() != OCTokenTypes.GT && tt() != OCTokenTypes.GTGT) {
          parseTypeFirst = false;
          rollbackTo(start);
        } else {
          rollbackTo(start);
          parseTypeFirst = true;
        }
      }
    }
    else {
      if (tt != OCTokenTypes.IDENTIFIER && tt != OCTokenTypes.COLON2X) {
        advance();
      }
      // When '(' follows, the token after it decides: ')', '*', '&', '&&' or a type-name start
      // means a type is tried first; otherwise an expression is.
      if (tt() == OCTokenTypes.LPAR) {
        advance();
        IElementType tt2 = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
        if (tt2 != OCTokenTypes.RPAR && tt2 != OCTokenTypes.MUL && tt2 != OCTokenTypes.AND && tt2 != OCTokenTypes.ANDAND) {
          if (tt2 != OCTokenTypes.COLON2X && !CPP_SPECIFIERS_FIRST.contains(tt2) ||
              (tt2 == OCTokenTypes.IDENTIFIER || tt2 == OCTokenTypes.COLON2X) && !detectTypeName(true)) {
            parseTypeFirst = false;
          } else {
            parseTypeFirst = true;
          }
        } else {
          parseTypeFirst = true;
        }
      } else {
        parseTypeFirst = true;
      }
      // Everything above is lookahead only; parsing restarts from the argument's first token.
      rollbackTo(start);
    }

    PsiBuilder.Marker typeRefStart = mark();
    if (parseTypeFirst) {
      // A type parse only counts if it ends exactly at ',', '>' or '>>'. Otherwise the argument is
      // rolled back and retried as a constant expression.
      if (!(parseTypeExpression() && (tt() == OCTokenTypes.COMMA || tt() == OCTokenTypes.GT || tt() == OCTokenTypes.GTGT))) {
        rollbackTo(typeRefStart);
        // Nulled after rollback so the dropped marker is not dropped again further down.
        typeRefStart = null;
        if (!parseConstantExpressionInTemplate()) {
          myIsInTemplateArgument = inTemplateArgument;
          return false;
        }
      }
    } else {
      if (!(parseConstantExpressionInTemplate() && (tt() == OCTokenTypes.COMMA || tt() == OCTokenTypes.GT || tt() == OCTokenTypes.GTGT))) {
        rollbackTo(typeRefStart);
        typeRefStart = null;
        if (!parseTypeExpression()) {
          myIsInTemplateArgument = inTemplateArgument;
          return false;
        }
      }
    }
    if (typeRefStart != null) {
      typeRefStart.drop();
    }

    myIsInTemplateArgument = inTemplateArgument;
    return true;
  }

  /**
   * K&R parameter declarations run until the '{' of the body, or until no declaration specifiers
   * are found.
   */
  private void parseKandRParameterList() {
    final PsiBuilder.Marker paramList = mark();
    while (!eof()) {
      if (tt() == OCTokenTypes.LBRACE) {
        break;
      }

      final PsiBuilder.Marker paramDecl = mark();
      parseAttributes();
      final TypeParsingResult specifierResult = parseDeclarationSpecifiers(DeclarationContext.PARAMETER_LIST);
      if (specifierResult == TypeParsingResult.NONE) {
        paramDecl.drop();
        break;
      }

      if (tt() != OCTokenTypes.LBRACE) {
        final DeclaratorsParsingResult declaratorResult = parseDeclarators(DeclarationContext.PARAMETER_LIST, false, false, TypeParsingResult.TYPE_PARSED_FOR_SURE);
        // The declaration is abandoned only when both the specifiers and the declarators came up
        // empty.
        if (specifierResult.isEmpty() && !declaratorResult.isOk()) {
          paramDecl.drop();
          break;
        }
      }

      expectToken(OCTokenTypes.SEMICOLON, "expecting ';'");
      done(paramDecl, OCElementTypes.PARAMETER_DECLARATION);
    }
    done(paramList, OCElementTypes.PARAMETER_LIST);
  }

  // '(' <param_decl_list>? ')'
  private void parseParameterList() {
    assert tt() == OCTokenTypes.LPAR;
    PsiBuilder.Marker paramlist = mark();
    advance();
    boolean first = true;
    while (!eof() && tt() != OCTokenTypes.RPAR) {
      if (!first) {
        expectToken(OCTokenTypes.COMMA, ", expected");
      }
      first = false;
      // Reached after a trailing comma, as in f(a,); the list is closed without another parameter.
      if (tt() == OCTokenTypes.RPAR) {
        error("Expecting parameter");
        break; // allows ,)
      }
      // '...' becomes a parameter whose declarator holds only the ellipsis, and it always ends the
      // list.
      if (tt() == OCTokenTypes.ELLIPSIS) {
        PsiBuilder.Marker paramDecl = mark();
        PsiBuilder.Marker declMarler = mark();
        advance();
        done(declMarler, OCElementTypes.DECLARATOR);
        done(paramDecl, OCElementTypes.PARAMETER_DECLARATION);
        break;
      }
      if (!parseParameterDeclaration(false)) {
        break;
      }
    }
    expectToken(OCTokenTypes.RPAR, ") expected");
    done(paramlist, OCElementTypes.PARAMETER_LIST);
  }

  // attributes declaration_specifiers declarator? attribute* ('=' default_value)?
  private boolean parseParameterDeclaration(boolean inTemplate) {
    PsiBuilder.Marker param = mark();
    parseAttributes();
    TypeParsingResult specifierResult = parseDeclarationSpecifiers(DeclarationContext.PARAMETER_LIST);
    if (specifierResult == TypeParsingResult.NONE) {
      param.drop();
      return false;
    }
    PsiBuilder.Marker declMarler = mark();
    if (tt() != OCTokenTypes.COMMA && tt() != OCTokenTypes.RPAR) {
      DeclaratorParsingResult declaratorResult = parseDeclarator(DeclarationContext.PARAMETER_LIST);
      // Not a parameter only when both the specifiers and the declarator are empty; either one
      // alone is enough to keep it.
      if (specifierResult.isEmpty() && declaratorResult.isEmpty()) {
        declMarler.drop();
        param.drop();
        return false;
      }
    }
    while (tt() == OCTokenTypes.__ASM_KEYWORD || tt() == OCTokenTypes.__ATTRIBUTE_KEYWORD) {
      parseAttrubute();
    }
    // Default values are only parsed when C++ support is on.
    if (myIsCppSupport && tt() == OCTokenTypes.EQ) {
      advance();
      if (inTemplate) {
        parseConstantExpressionInTemplate();
      } else {
        parseAssignmentExpression(false);
      }
    }
    done(declMarler, OCElementTypes.DECLARATOR);
    done(param, OCElementTypes.PARAMETER_DECLARATION);
    return true;
  }

  //// Declaration specifiers

  private static final TokenSet SPECIFIERS_FIRST = TokenSet.orSet(OCTokenTypes.STORAGE_CLASS_SPECIFIERS, OCTokenTypes.TYPE_SPECIFIERS, OCTokenTypes.TYPE_QUALIFIERS,
        TokenSet.create(OCTokenTypes.INLINE_KEYWORD, OCTokenTypes.TYPEOF_KEYWORD, OCTokenTypes.DECLTYPE_CPP_KEYWORD));

  private static final TokenSet SINGLE_TOKEN_SPECIFIER = TokenSet.orSet(OCTokenTypes.SIMPLE_TYPE_SPECIFIERS, OCTokenTypes.TYPE_QUALIFIERS, OCTokenTypes.STORAGE_CLASS_SPECIFIERS,
      TokenSet.create(OCTokenTypes.INLINE_KEYWORD));

  private static final TokenSet BULLSHIT_TYPE_MODIFIERS = TokenSet.orSet(OCTokenTypes.STORAGE_CLASS_SPECIFIERS, OCTokenTypes.TYPE_QUALIFIERS,
      TokenSet.create(OCTokenTypes.INLINE_KEYWORD, OCTokenTypes.FRIEND_CPP_KEYWORD, OCTokenTypes.VIRTUAL_CPP_KEYWORD,
                      OCTokenTypes.EXPLICIT_CPP_KEYWORD, OCTokenTypes.MUTABLE_CPP_KEYWORD));

  private static final TokenSet CPP_ACCESS_SPECIFIERS = TokenSet.create(
      OCTokenTypes.PUBLIC_CPP_KEYWORD, OCTokenTypes.PROTECTED_CPP_KEYWORD, OCTokenTypes.PRIVATE_CPP_KEYWORD);

  private static final TokenSet CPP_ONLY_SPECIFIERS_FIRST = TokenSet.create(
      OCTokenTypes.CLASS_CPP_KEYWORD, OCTokenTypes.BOOL_CPP_KEYWORD, OCTokenTypes.WCHAR_T_CPP_KEYWORD,
      OCTokenTypes.FRIEND_CPP_KEYWORD, OCTokenTypes.VIRTUAL_CPP_KEYWORD, OCTokenTypes.EXPLICIT_CPP_KEYWORD,
      OCTokenTypes.MUTABLE_CPP_KEYWORD, OCTokenTypes.TYPENAME_CPP_KEYWORD);

  private static final TokenSet CPP_SPECIFIERS_FIRST = TokenSet.orSet(SPECIFIERS_FIRST, CPP_ONLY_SPECIFIERS_FIRST);

  private enum TypeParsingResult {
    TYPE_PARSED_FOR_SURE, TYPE_PARSED, EMPTY_TYPE_PARSED, NONE;
    /**
     * NONE also counts as empty, so callers that need "nothing parsed" must compare with NONE
     * directly.
     */
    public boolean isEmpty() {
      return this == NONE || this == EMPTY_TYPE_PARSED;
    }
  }

  private TypeParsingResult parseDeclarationSpecifiers(DeclarationContext context) {
    return parseDeclarationSpecifiers(context, false, false, false);
  }

}
