package com.jetbrains.objc.psi.impl;
import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCPunctuatorElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.OCTypedefsScope;
import com.jetbrains.objc.refactoring.OCNameSuggester;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCParsing {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.objc.psi.impl.OCParsing");
  @Nullable
  private Project myProject;
  private final PsiBuilder myBuilder;
  private final boolean myParseLocalCode;
  private OCPunctuatorElementType myExtraToken;
  private boolean myIsInsideTypeNameParsing = false;
  private boolean myIsCppSupport = true;
  private @NotNull OCTypedefsScope myLocalTypedefs;

  @Nullable
  private List<String> myLastDeclaratorName;
  private String myLastDeclaratorSingleName;

  private BlockParser BLOCK_STATEMENT_PARSER = new BlockParser() {
    @Override
    public void parseBlock() {
      parseCompoundStatement();
    }
  };

  enum DeclaratorsParsingResult {
    PARSED_FUNCTION, PARSED, FAIL;

    public boolean isOk() {
      return this == PARSED_FUNCTION || this == PARSED;
    }
  }

  private enum DeclarationContext {
    FILE,
    STRUCT,
    PARAMETER_LIST,
    CODE_BLOCK,
    CPP_NEW_EXPRESSION,
  }

  private static final TokenSet CPP_SPECIFIERS_FIRST = TokenSet.orSet(OCParsing.SPECIFIERS_FIRST,
                                                                       OCParsing.CPP_ONLY_SPECIFIERS_FIRST);

  private enum TypeParsingResult {
    TYPE_PARSED_FOR_SURE,
    TYPE_PARSED,
    EMPTY_TYPE_PARSED,
    NONE;

    /**
     * EMPTY_TYPE_PARSED counts as empty, just like NONE.
     */
    public boolean isEmpty() {
      return this == NONE || this == EMPTY_TYPE_PARSED;
    }
  }

  private void parseTypeInParens() {
    expectToken(OCTokenTypes.LPAR, "Expecting '('");
    if (!parseTypeExpression()) {
      error("Expecting type");
    }
    // An identifier right before ')', as in "(NSString s)", is reported and skipped so the ')' can
    // still be matched.
    if (tt() == OCTokenTypes.IDENTIFIER && myBuilder.lookAhead(1) == OCTokenTypes.RPAR) {
      errorAndSkipToken("Unexpected token", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
    }
    expectToken(OCTokenTypes.RPAR, "Expecting ')'");
  }

  private boolean tryParseTypeInParens() {
    PsiBuilder.Marker startMarker = mark();
    if (tt() != OCTokenTypes.LPAR) {
      startMarker.drop();
      return false;
    }
    advance();
    if (parseTypeExpression() && tt() == OCTokenTypes.RPAR) {
      advance();
      startMarker.drop();
      return true;
    }
    // Rolling back restores the position, so a '(' that does not open a type is left for the
    // caller.
    rollbackTo(startMarker);
    return false;
  }

  private boolean parseTypeExpression() {
    PsiBuilder.Marker typeElement = mark();
    IElementType tt = tt();
    // A bridge cast keyword is consumed outside the TYPE_ELEMENT, so the marker is restarted after
    // it.
    if (OCTokenTypes.BRIDGE_CAST_KEYWORDS.contains(tt)) {
      advance();
      typeElement.drop();
      typeElement = mark();
      tt = tt();
    }
    // skip parameter type qualifiers written as identifiers
    while (tt() == OCTokenTypes.IDENTIFIER) {
      String text = myBuilder.getTokenText();
      if (!OCElementTypes.PARAMETER_TYPE_QUALIFIERS.contains(text)) {
        break;
      }
      advance();
    }
    if (!parseTypeName()) {
      rollbackTo(typeElement);
      return false;
    }
    done(typeElement, OCElementTypes.TYPE_ELEMENT);
    return true;
  }

  private void parseMethod() {
    if (tt() != OCTokenTypes.MINUS && tt() != OCTokenTypes.PLUS) {
      error("Method declaration expected after @optional keyword");
      return;
    }
    PsiBuilder.Marker method = mark();
    advance();
    try {
      if (tt() == OCTokenTypes.LPAR) {
        parseTypeInParens();
      }
      PsiBuilder.Marker selectorPart = mark();
      IElementType tt = tt();
      if (tt != OCTokenTypes.IDENTIFIER && !OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt)) {
        error("Expecting method name");
      }
      else {
        // A keyword used as a selector name is remapped to IDENTIFIER so the selector part reads
        // as a name.
        if (OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt)) {
          remapCurrentToken(OCTokenTypes.IDENTIFIER);
        }
        advance();
      }
      while (tt() == OCTokenTypes.COLON) {
        advance();
        if (tt() == OCTokenTypes.LPAR) {
          parseTypeInParens();
        }
        parseAttributes();
        if (tt() == OCTokenTypes.IDENTIFIER) {
          // Parameter names are defined as values before the body is parsed.
          myLocalTypedefs.defineValue(myBuilder.getTokenText(), false);
        }
        expectToken(OCTokenTypes.IDENTIFIER, "Expecting parameter name");
        // After a parameter name, an identifier, a keyword or a bare ':' starts the next selector
        // part. A bare ':' covers nameless parts such as ":(int)b".
        if (tt() == OCTokenTypes.IDENTIFIER || OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt()) ||
            tt() == OCTokenTypes.COLON) {
          done(selectorPart, OCElementTypes.METHOD_SELECTOR_PART);
          selectorPart = mark();
          IElementType nextTt = tt();
          if (nextTt != OCTokenTypes.IDENTIFIER && !OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(nextTt)) {
            continue;
          }
          if (OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(nextTt)) {
            remapCurrentToken(OCTokenTypes.IDENTIFIER);
          }
          advance();
          continue;
        }
        // A stray ')' is reported and skipped and the loop goes on. Any other token ends the
        // selector.
        if (tt() != OCTokenTypes.RPAR) {
          break;
        }
        errorAndSkipToken("Unexpected token", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
      }
      done(selectorPart, OCElementTypes.METHOD_SELECTOR_PART);
      // variadic C-style parameters after the selector
      while (tt() == OCTokenTypes.COMMA) {
        advance();
        if (tt() == OCTokenTypes.ELLIPSIS) {
          advance();
          continue;
        }
        parseParameterDeclaration(false);
      }
      while (tt() == OCTokenTypes.__ASM_KEYWORD || tt() == OCTokenTypes.__ATTRIBUTE_KEYWORD) {
        parseAttrubute();
      }
      // A ';' may come before a method body, so it is consumed first and '{' is checked
      // afterwards.
      boolean hasSemicolon = tt() == OCTokenTypes.SEMICOLON;
      if (hasSemicolon) {
        advance();
      }
      if (tt() == OCTokenTypes.LBRACE) {
        parseCompoundStatement(true);
        return;
      }
      if (!hasSemicolon) {
        error("Expecting ';' or method body");
      }
    }
    finally {
      // Runs on every path, including the early return after the body, so METHOD is always closed
      // once the marker exists.
      done(method, OCElementTypes.METHOD);
    }
  }

  private void parseMemberVariables() {
    PsiBuilder.Marker members = mark();
    if (tt() == OCTokenTypes.LBRACE) {
      advance();
      // A null token type means end of input.
      while (tt() != OCTokenTypes.RBRACE && tt() != null) {
        if (OCTokenTypes.IVAR_VISIBILITY_KEYWORDS.contains(tt())) {
          advance();
          continue;
        }
        if (tryMarkStructFieldDeclaration(null, true)) {
          continue;
        }
        // The field attempt may stop at '}', which is checked here before the token is treated as
        // an error.
        if (tt() == OCTokenTypes.RBRACE) {
          break;
        }
        errorAndSkipToken("Expecting member variable", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
      }
      expectToken(OCTokenTypes.RBRACE, "Missing '}'");
    }
    done(members, OCElementTypes.INSTANCE_VARIABLES_LIST);
  }

  private void parseProtocolList() {
    PsiBuilder.Marker list = mark();
    if (tt() == OCTokenTypes.LT) {
      advance();
      while (true) {
        PsiBuilder.Marker protocolRef = mark();
        expectToken(OCTokenTypes.IDENTIFIER, "protocol name expected");
        done(protocolRef, OCElementTypes.REFERENCE_ELEMENT);
        // Any token other than ',' ends the list and must be '>'.
        if (tt() != OCTokenTypes.COMMA) {
          expectToken(OCTokenTypes.GT, "Missing '>'");
          break;
        }
        advance();
      }
    }
    done(list, OCElementTypes.PROTOCOL_LIST);
  }

  private enum DeclarationParsingResult { PARSED, PARSED_WITHOUT_SEMICOLON, FAIL }

  private DeclarationParsingResult parseDeclaration(DeclarationContext context) {
    return parseDeclaration(context, true);
  }

  private DeclarationParsingResult parseDeclaration(DeclarationContext context, boolean withSemicolon) {
    return parseDeclaration(context, withSemicolon, false);
  }

  private DeclarationParsingResult parseDeclaration(DeclarationContext context, boolean withSemicolon, boolean isProperty) {
    PsiBuilder.Marker declarationMarker = mark();
    parseAttributes();

    List<String> localTypenames = null;
    List<OCTypedefsScope.Kind> kinds = null;
    List<OCTypedefsScope.Kind> localTypenamesKind = null;
    boolean isTemplate = false;
    // Specifiers may come both before and after the template prefix, so they are skipped again at
    // 282.
    while (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS)) ||
           !myIsCppSupport && tt() == OCTokenTypes.AUTO_KEYWORD) {
      advance();
    }
    while (isCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD)) {
      isTemplate = true;
      if (localTypenames == null) {
        localTypenames = new ArrayList<>();
        kinds = new ArrayList<>();
      }
      parseTemplateSpecifier(localTypenames, kinds);
      localTypenamesKind = myLocalTypedefs.defineTypedefsList(localTypenames, kinds);
    }
    if (isCppKeyword(OCTokenTypes.USING_CPP_KEYWORD)) {
      parseUsingStatement(declarationMarker);
      return DeclarationParsingResult.PARSED;
    }

    while (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS)) ||
           !myIsCppSupport && tt() == OCTokenTypes.AUTO_KEYWORD) {
      advance();
    }
    parseAttributes();

    IElementType first = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    boolean isTypedef = first == OCTokenTypes.TYPEDEF_KEYWORD;
    // Leading specifiers such as a non-identifier type keyword settle that this is a declaration,
    // so it is parsed with FILE context whatever the caller passed.
    boolean sureThatsDeclaration = first != OCTokenTypes.IDENTIFIER && CPP_SPECIFIERS_FIRST.contains(first);
    DeclarationContext effectiveContext = sureThatsDeclaration ? DeclarationContext.FILE : context;

    TypeParsingResult result = parseDeclarationSpecifiers(effectiveContext, isTypedef, isTemplate, false);
    if (result == TypeParsingResult.NONE) {
      declarationMarker.drop();
      // The template names defined above are restored on every exit, using the kinds returned when
      // they were defined.
      myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
      error("Expecting type");
      return DeclarationParsingResult.FAIL;
    }

    // A certain declaration upgrades the type result to TYPE_PARSED_FOR_SURE. EMPTY_TYPE_PARSED is
    // left as it is.
    sureThatsDeclaration |= result == TypeParsingResult.TYPE_PARSED_FOR_SURE;
    if (sureThatsDeclaration) {
      if (result != TypeParsingResult.EMPTY_TYPE_PARSED) {
        result = TypeParsingResult.TYPE_PARSED_FOR_SURE;
      }
    }

    IElementType first$ = tt();

    DeclaratorsParsingResult parseResult = parseDeclarators(effectiveContext, isTypedef, isTemplate, result);
    // If the declarators fail but a ';' follows, the declaration is still finished normally below.
    if (!parseResult.isOk() && tt() != OCTokenTypes.SEMICOLON) {
      myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
      // Keep a partial DECLARATION at file level, or when the specifiers proved this is a
      // declaration and the next token was '*', an identifier or '}'. Otherwise drop the marker so
      // the caller can try another parse.
      if (context == DeclarationContext.FILE || sureThatsDeclaration &&
          (first$ == OCTokenTypes.MUL || first$ == OCTokenTypes.IDENTIFIER || first$ == OCTokenTypes.RBRACE)) {
        error("Declarator expected");
        done(declarationMarker, OCElementTypes.DECLARATION);
        return DeclarationParsingResult.PARSED_WITHOUT_SEMICOLON;
      }
      else {
        declarationMarker.drop();
        return DeclarationParsingResult.FAIL;
      }
    }

    boolean wasError = false;
    boolean KRStyle = false;
    // Only for C at file level when neither '{' nor ';' follows the declarators. A trial parse as
    // a parameter declaration, which is always rolled back, decides whether a K&R parameter list
    // follows.
    if (!myIsCppSupport && context == DeclarationContext.FILE && tt() != OCTokenTypes.LBRACE && tt() != OCTokenTypes.SEMICOLON) {
      PsiBuilder.Marker start = mark();
      DeclarationParsingResult parsingResult = parseDeclaration(DeclarationContext.PARAMETER_LIST, true);
      rollbackTo(start);
      if (parsingResult == DeclarationParsingResult.PARSED) {
        KRStyle = true;
        parseKandRParameterList();
      }
    }
    if (tt() == OCTokenTypes.LBRACE) {
      List<String> name = myLastDeclaratorName;
      String singleName = myLastDeclaratorSingleName;
      enterNamespaceOfDeclarator(name, singleName);
      // The function's own name goes into the parent of the current typedef scope, not the scope
      // its body is parsed in.
      if (myLastDeclaratorSingleName != null && !myIsInsideTypeNameParsing) {
        myLocalTypedefs.getParent().defineValue(myLastDeclaratorSingleName, isTemplate);
      }
      // Cleared before the body is parsed, so declarations inside the body do not reuse this
      // function's name.
      myLastDeclaratorSingleName = null;
      parseCompoundStatement();
      leaveNamespaceOfDeclarator(name, singleName);
      done(declarationMarker, KRStyle ? OCElementTypes.FUNCTION_KR_DEFINITION : OCElementTypes.FUNCTION_DEFINITION);
    }
    else {
      if (myLastDeclaratorSingleName != null && !myIsInsideTypeNameParsing) {
        myLocalTypedefs.defineValue(myLastDeclaratorSingleName, isTemplate);
        // A property also defines its implicit ivar name. Without a project, Clang 4 behaviour is
        // assumed.
        if (isProperty && (myProject == null || OCCompilerSettings.isClang4OrHigher(myProject))) {
          // Add implicit ivar to parser context
          myLocalTypedefs.defineValue(OCNameSuggester.getClang4ImplicitIvarName(myLastDeclaratorSingleName), isTemplate);
        }
      }
      myLastDeclaratorSingleName = null;
      if (tt() == OCTokenTypes.SEMICOLON) {
        if (withSemicolon) {
          advance();
        }
      } else if (withSemicolon) {
        wasError = true;
        error("Missing ;");
      }
      // A typedef of a function type stays a DECLARATION.
      boolean function = !isTypedef && parseResult == DeclaratorsParsingResult.PARSED_FUNCTION;
      done(
        declarationMarker,
        function ? OCElementTypes.FUNCTION_PREDEFINITION : OCElementTypes.DECLARATION
      );
    }
    myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
    return wasError ? DeclarationParsingResult.PARSED_WITHOUT_SEMICOLON : DeclarationParsingResult.PARSED;
  }

  private void parseUsingStatement(PsiBuilder.Marker start) {
    assert isCppKeyword(OCTokenTypes.USING_CPP_KEYWORD);
    advance();
    if (isCppKeyword(OCTokenTypes.NAMESPACE_CPP_KEYWORD)) {
      advance();
      PsiBuilder.Marker ref = mark();
      String singleName = myBuilder.getTokenText();
      List<String> qualifiedName = parseQualifiedCppType();
      if (qualifiedName != null) {
        myLocalTypedefs.defineNamespaceUsing(qualifiedName);
      } else if (singleName != null) {
        myLocalTypedefs.defineNamespaceUsing(singleName);
      }
      done(ref, OCElementTypes.REFERENCE_ELEMENT);
      parseAttributes();
      expectToken(OCTokenTypes.SEMICOLON, "Expecting ';'");
    } else {
      PsiBuilder.Marker ref = mark();
      String singleName = myBuilder.getTokenText();
      List<String> qualifiedName = parseQualifiedCppType();
      if (tt() == OCTokenTypes.EQ) {
        ref.drop();
        advance();
        parseTypeExpression();
        if (qualifiedName != null) {
          // For "using A = type" only the first component of the qualified name is defined as a
          // typedef.
          myLocalTypedefs.defineTypedef(qualifiedName.get(0), false);
        } else if (singleName != null) {
          myLocalTypedefs.defineTypedef(singleName, false);
        }
      } else {
        if (qualifiedName != null) {
          myLocalTypedefs.defineSymbolUsing(qualifiedName);
        } else if (singleName != null) {
          myLocalTypedefs.defineSymbolUsing(singleName);
        }
        done(ref, OCElementTypes.REFERENCE_ELEMENT);
      }
    }
    done(start, OCElementTypes.CPP_USING_STATEMENT);
  }

  private void parseTemplateSpecifier(List<String> result, List<OCTypedefsScope.Kind> kinds) {
    advance();
    if (tt() == OCTokenTypes.LT) {
      PsiBuilder.Marker paramlist = mark();
      advance();
      boolean first = true;
      // The list may end on '>' or on '>>', so both stop the loop.
      while (!eof() && tt() != OCTokenTypes.GT && tt() != OCTokenTypes.GTGT) {
        if (!first) {
          expectToken(OCTokenTypes.COMMA, ", expected");
        }
        first = false;
        // Stop at the first parameter that fails to parse; otherwise the loop would spin on a
        // token it cannot consume.
        if (!parseTemplateParameterDeclaration(result, kinds)) {
          break;
        }
      }
      // A '>>' closes this list and an enclosing one at once, as in "template<template<class T>>
      // class X". Only one '>' belongs here, so the other is kept in myExtraToken for the outer
      // list to consume.
      if (tt() == OCTokenTypes.GTGT) {
        advance();
        myExtraToken = OCTokenTypes.GT;
        done(paramlist, OCElementTypes.CPP_TEMPLATE_PARAMETER_LIST);
        return;
      }
      expectToken(OCTokenTypes.GT, "> expected");
      done(paramlist, OCElementTypes.CPP_TEMPLATE_PARAMETER_LIST);
    }
  }

  private static TokenSet TEMPLATE_PARAMETER_SPECIFIERS = TokenSet.create(
    OCTokenTypes.TEMPLATE_CPP_KEYWORD,
    OCTokenTypes.TYPENAME_CPP_KEYWORD,
    OCTokenTypes.CLASS_CPP_KEYWORD
  );

  private boolean parseTemplateParameterDeclaration(List<String> typenames, List<OCTypedefsScope.Kind> kinds) {
    if (isCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD)) {
      parseTemplateSpecifier(null, null);
    }
    if (isCppKeyword(TEMPLATE_PARAMETER_SPECIFIERS)) {
      PsiBuilder.Marker templateParameter = mark();
      advance();
      if (tt() == OCTokenTypes.IDENTIFIER) {
        if (typenames != null) {
          typenames.add(myBuilder.getTokenText());
          kinds.add(OCTypedefsScope.Kind.TEMPLATE_TYPE);
        }
        advance();
      }
      if (tt() == OCTokenTypes.EQ) {
        advance();
        parseTypeExpression();
      }
      done(templateParameter, OCElementTypes.CPP_TYPE_PARAMETER_DECLARATION);
      return true;
    }
    else {
      return parseParameterDeclaration(true);
    }
  }

  private void parseCompoundStatement() {
    parseCompoundStatement(false);
  }
  private void parseCompoundStatement(boolean addSelfAsVariable) {
    PsiBuilder.Marker stmt = mark();
    // Without local code parsing, the block is skipped as balanced braces and no scope is created.
    if (myParseLocalCode) {
      expectToken(OCTokenTypes.LBRACE, "{ expected");
      OCTypedefsScope old = myLocalTypedefs;
      myLocalTypedefs = myLocalTypedefs.defineLocalScope();
      if (addSelfAsVariable) {
        // Method bodies get "self" as a value in their own scope.
        myLocalTypedefs.defineValue("self", false);
      }
      while (!eof() && tt() != OCTokenTypes.RBRACE) {
        parseStatement(true);
      }
      myLocalTypedefs = myLocalTypedefs.dropAndGetParent();
      // Every statement must leave the scope stack as it found it, so popping one scope returns
      // exactly the scope saved before the body.
      LOG.assertTrue(myLocalTypedefs == old);
      if (eof()) {
        error("Unexpected end of file");
      }
      else {
        advance(); // }
      }
    } else {
      skipBlock(OCTokenTypes.LBRACE, OCTokenTypes.RBRACE);
    }
    done(stmt, OCElementTypes.BLOCK_STATEMENT);
  }

  private void parseStatement() { parseStatement(false); }
}
