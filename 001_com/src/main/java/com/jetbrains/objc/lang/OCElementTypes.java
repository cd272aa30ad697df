/*
 * Declares the node types of the Objective-C/C/C++ tree as interface constants, which makes each
 * one public, static and final, alongside two code-fragment root types, a set of parameter type
 * qualifiers and four token sets built over the node types. Constants built as OCPsiElementType
 * are paired with a constructor reference of an implementation class, while plain OCElementType
 * constants carry only a name. The one-argument OCElementType constructor uses an empty prefix, so
 * for plain types the debug text and getName are the same string. Each constant is one shared
 * instance, so code such as OCDeclarationKind and OCCodeInsightUtil.getScopeAndKind compares
 * element types with ==, and nothing else is needed to match a node against them.
 */
package com.jetbrains.objc.lang;

import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.psi.impl.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The node types the parser builds; OCTokenTypes holds the token types.
 */
public interface OCElementTypes {
  /**
   * A plain type with no implementation class tied to it here; its debug text and getName are both
   * "ANONYMOUS_DECLARATOR".
   */
  OCElementType ANONYMOUS_DECLARATOR = new OCElementType("ANONYMOUS_DECLARATOR");
  OCElementType ARGUMENT_LIST = new OCPsiElementType("ARGUMENT_LIST", OCArgumentListImpl::new);
  OCElementType ARGUMENT_SELECTOR = new OCPsiElementType("ARGUMENT_SELECTOR", OCArgumentSelectorImpl::new);
  /**
   * The constructor reference does not follow the constant's name: this slice type is paired with
   * OCArraySelectionExpressionImpl, so a search for the implementation class, not for the
   * constant's name, finds what the type is tied to.
   */
  OCElementType ARRAY_SLICE_EXPRESSION = new OCPsiElementType("ARRAY_SLICE_EXPRESSION", OCArraySelectionExpressionImpl::new);
  OCElementType ASM_STATEMENT = new OCElementType("ASM_STATEMENT");
  OCElementType ASM_STATEMENT_PART = new OCElementType("ASM_STATEMENT_PART");
  OCElementType ASSIGNMENT_EXPRESSION = new OCPsiElementType("ASSIGNMENT_EXPRESSION", OCAssignmentExpressionImpl::new);
  OCElementType ATTRIBUTE = new OCElementType("ATTRIBUTE");
  OCElementType ATTRIBUTES = new OCElementType("ATTRIBUTES");
  OCElementType AUTO_RELEASE_POOL_STATEMENT = new OCPsiElementType("AUTO_RELEASE_POOL_STATEMENT", OCAutoReleasePoolStatementImpl::new);
  OCElementType BINARY_EXPRESSION = new OCPsiElementType("BINARY_EXPRESSION", OCBinaryExpressionImpl::new);
  OCElementType BLOCK_EXPRESSION = new OCPsiElementType("BLOCK_EXPRESSION", OCBlockExpressionImpl::new);
  /**
   * getScopeAndKind treats a node of this type as the scope of a LOCAL_VARIABLE, but only when
   * that node is also an OCElement; the same type is listed in STATEMENTS.
   */
  OCElementType BLOCK_STATEMENT = new OCPsiElementType("BLOCK_STATEMENT", OCBlockStatementImpl::new);
  OCElementType BOXED_EXPRESSION = new OCPsiElementType("BOXED_EXPRESSION", OCBoxedExpressionImpl::new);
  OCElementType BREAK_STATEMENT = new OCPsiElementType("BREAK_STATEMENT", OCBreakStatementImpl::new);
  OCElementType CALL_EXPRESSION = new OCPsiElementType("CALL_EXPRESSION", OCCallExpressionImpl::new);
  OCElementType CASE_STATEMENT = new OCPsiElementType("CASE_STATEMENT", OCCaseStatementImpl::new);
  OCElementType CAST_EXPRESSION = new OCPsiElementType("CAST_EXPRESSION", OCCastExpressionImpl::new);
  /**
   * getScopeAndKind returns the catch section itself as the scope, with kind
   * CATCH_EXCEPTION_VARIABLE, so a name declared in the catch clause is visible only inside that
   * section.
   */
  OCElementType CATCH_SECTION = new OCPsiElementType("CATCH_SECTION", OCCatchSectionImpl::new);
  OCElementType CATEGORY_NAME = new OCElementType("CATEGORY_NAME");
  OCElementType CLASS_PREDEF = new OCPsiElementType("CLASS_PREDEF", OCClassPredefinitionImpl::new);
  OCElementType CLASS_PREDEF_LIST = new OCElementType("CLASS_PREDEF_LIST");
  OCElementType COMMA_EXPRESSION = new OCElementType("COMMA_EXPRESSION");
  OCElementType COMPATIBILITY_ALIAS = new OCElementType("COMPATIBILITY_ALIAS");
  OCElementType COMPOUND_INITIALIZER = new OCPsiElementType("COMPOUND_INITIALIZER", OCCompoundInitializerImpl::new);
  OCElementType CONDITIONAL_EXPRESSION = new OCPsiElementType("CONDITIONAL_EXPRESSION", OCConditionalExpressionImpl::new);
  OCElementType CONTINUE_STATEMENT = new OCPsiElementType("CONTINUE_STATEMENT", OCContinueStatementImpl::new);
  OCElementType CPP_BASE_CLAUSE = new OCElementType("CPP_BASE_CLAUSE");
  OCElementType CPP_CONSTRUCTOR_FIELD_INITIALIZER = new OCPsiElementType("CPP_CONSTRUCTOR_FIELD_INITIALIZER", OCConstructorFieldInitializerImpl::new);
  OCElementType CPP_CONSTRUCTOR_INITIALIZATION_LIST = new OCPsiElementType("CPP_CONSTRUCTOR_INITIALIZATION_LIST", OCConstructorInitializationListImpl::new);
  OCElementType CPP_DELETE_EXPRESSION = new OCPsiElementType("CPP_DELETE_EXPRESSION", OCCppDeleteExpressionImpl::new);
  OCElementType CPP_EXTERN_BLOCK = new OCElementType("CPP_EXTERN_BLOCK");
  OCElementType CPP_LAMBDA_EXPRESSION = new OCPsiElementType("CPP_LAMBDA_EXPRESSION", OCLambdaExpressionImpl::new);
  OCElementType CPP_LAMBDA_INTRODUCER = new OCPsiElementType("CPP_LAMBDA_INTRODUCER", OCLambdaIntroducerImpl::new);
  OCElementType CPP_NAMESPACE = new OCPsiElementType("CPP_NAMESPACE", OCCppNamespaceImpl::new);
  OCElementType CPP_NAMESPACE_ALIAS = new OCElementType("CPP_NAMESPACE_ALIAS");
  OCElementType CPP_NAMESPACE_QUALIFIER = new OCPsiElementType("CPP_NAMESPACE_QUALIFIER", OCCppNamespaceQualifierImpl::new);
  OCElementType CPP_NEW_EXPRESSION = new OCPsiElementType("CPP_NEW_EXPRESSION", OCCppNewExpressionImpl::new);
  OCElementType CPP_PRAGMA = new OCElementType("CPP_PRAGMA");
  OCElementType CPP_QUALIFIED_POINTER = new OCElementType("CPP_QUALIFIED_POINTER");
  OCElementType CPP_TEMPLATE_PARAMETER_LIST = new OCPsiElementType("CPP_TEMPLATE_PARAMETER_LIST", OCTemplateParameterListImpl::new);
  OCElementType CPP_TYPEID_EXPRESSION = new OCPsiElementType("CPP_TYPEID_EXPRESSION", OCCppTypeidExpressionImpl::new);
  OCElementType CPP_TYPE_PARAMETER_DECLARATION = new OCPsiElementType("CPP_TYPE_PARAMETER_DECLARATION", OCTypeParameterDeclarationImpl::new);
  OCElementType CPP_USING_STATEMENT = new OCPsiElementType("CPP_USING_STATEMENT", OCCppUsingStatementImpl::new);
  OCElementType DECLARATION = new OCPsiElementType("DECLARATION", OCDeclarationImpl::new);
  OCElementType DECLARATION_OR_EXPRESSION = new OCPsiElementType("DECLARATION_OR_EXPRESSION", OCDeclarationOrExpressionImpl::new);
  OCElementType DECLARATION_STATEMENT = new OCPsiElementType("DECLARATION_STATEMENT", OCDeclarationStatementImpl::new);
  OCElementType DECLARATOR = new OCPsiElementType("DECLARATOR", OCDeclaratorImpl::new);
  OCElementType DEFINED_DIRECTIVE = new OCPsiElementType("DEFINED_DIRECTIVE", OCDefinedDirectiveImpl::new);
  OCElementType DESIGNATED_INITIALIZER = new OCPsiElementType("DESIGNATED_INITIALIZER", OCDesignatedInitializerImpl::new);
  OCElementType DIRECTIVE = new OCElementType("DIRECTIVE");
  OCElementType DO_WHILE_STATEMENT = new OCPsiElementType("DO_WHILE_STATEMENT", OCDoWhileStatementImpl::new);
  OCElementType EMPTY_NAME = new OCElementType("EMPTY_NAME");
  OCElementType EMPTY_STATEMENT = new OCElementType("EMPTY_STATEMENT");
  OCElementType ENCODE_TYPE_EXPRESSION = new OCElementType("ENCODE_TYPE_EXPRESSION");
  OCElementType ENUM = new OCPsiElementType("ENUM", OCEnumImpl::new);
  OCElementType EXPRESSION_STATEMENT = new OCPsiElementType("EXPRESSION_STATEMENT", OCExpressionStatementImpl::new);
  OCElementType FINALLY_SECTION = new OCElementType("FINALLY_SECTION");
  OCElementType FOREACH_STATEMENT = new OCPsiElementType("FOREACH_STATEMENT", OCForeachStatementImpl::new);
  OCElementType FOR_STATEMENT = new OCPsiElementType("FOR_STATEMENT", OCForStatementImpl::new);
  OCElementType FUNCTION_DEFINITION = new OCPsiElementType("FUNCTION_DEFINITION", OCFunctionDefinitionImpl::new);
  /**
   * Unlike FUNCTION_DEFINITION, this variant is a plain type with no implementation class paired
   * with it.
   */
  OCElementType FUNCTION_KR_DEFINITION = new OCElementType("FUNCTION_KR_DEFINITION");
  OCElementType FUNCTION_PREDEFINITION = new OCPsiElementType("FUNCTION_PREDEFINITION", OCFunctionPreDefinitionImpl::new);
  OCElementType GOTO_STATEMENT = new OCElementType("GOTO_STATEMENT");
  OCElementType IF_STATEMENT = new OCPsiElementType("IF_STATEMENT", OCIfStatementImpl::new);
  OCElementType IMPLEMENTATION = new OCPsiElementType("IMPLEMENTATION", OCImplementationImpl::new);
  OCElementType IMPORT_DIRECTIVE = new OCPsiElementType("IMPORT_DIRECTIVE", OCImportDirectiveImpl::new);
  OCElementType INSTANCE_VARIABLES_LIST = new OCPsiElementType("INSTANCE_VARIABLES_LIST", OCInstanceVariablesListImpl::new);
  OCElementType INTERFACE = new OCPsiElementType("INTERFACE", OCInterfaceImpl::new);
  OCElementType LABELED_STATEMENT = new OCPsiElementType("LABELED_STATEMENT", OCLabeledStatementImpl::new);
  OCElementType LITERAL_EXPRESSION = new OCPsiElementType("LITERAL_EXPRESSION", OCLiteralExpressionImpl::new);
  OCElementType MACRO_ARGUMENT = new OCPsiElementType("MACRO_ARGUMENT", OCMacroCallArgumentImpl::new);
  OCElementType MACRO_CALL = new OCPsiElementType("MACRO_CALL", OCMacroCallImpl::new);
  /**
   * A macro definition is paired with OCDefineDirectiveImpl, while MACRO_UNDEFINITION stays a
   * plain type without one.
   */
  OCElementType MACRO_DEFINITION = new OCPsiElementType("MACRO_DEFINITION", OCDefineDirectiveImpl::new);
  OCElementType MACRO_PARAMETER = new OCElementType("MACRO_PARAMETER");
  OCElementType MACRO_PARAMETER_LIST = new OCPsiElementType("MACRO_PARAMETER_LIST", OCMacroParameterListImpl::new);
  /**
   * MACRO_REF and REFERENCE_ELEMENT share OCReferenceElementImpl, so an instanceof test on that
   * class cannot tell them apart; only a comparison of the element type can.
   */
  OCElementType MACRO_REF = new OCPsiElementType("MACRO_REF", OCReferenceElementImpl::new);
  OCElementType MACRO_UNDEFINITION = new OCElementType("MACRO_UNDEFINITION");
  OCElementType MESSAGE_ARGUMENT = new OCPsiElementType("MESSAGE_ARGUMENT", OCMessageArgumentImpl::new);
  OCElementType MESSAGE_EXPRESSION = new OCPsiElementType("MESSAGE_EXPRESSION", OCSendMessageExpressionImpl::new);
  OCElementType METHOD = new OCPsiElementType("METHOD", OCMethodImpl::new);
  /**
   * getScopeAndKind treats a selector part exactly like PARAMETER_DECLARATION: it returns the
   * enclosing OCCallable as the scope, with kind PARAMETER, so a method's selector arguments are
   * scoped like a function's parameters.
   */
  OCElementType METHOD_SELECTOR_PART = new OCPsiElementType("METHOD_SELECTOR_PART", OCMethodSelectorPartImpl::new);
  OCElementType NS_ARRAY_LITERAL = new OCPsiElementType("NS_ARRAY_LITERAL", OCNSArrayLiteralImpl::new);
  OCElementType NS_DICTIONARY_LITERAL = new OCPsiElementType("NS_DICTIONARY_LITERAL", OCNSDictionaryLiteralImpl::new);
  OCElementType PARAMETER_DECLARATION = new OCPsiElementType("PARAMETER_DECLARATION", OCParameterDeclarationImpl::new);
  OCElementType PARAMETER_LIST = new OCPsiElementType("PARAMETER_LIST", OCParameterListImpl::new);
  OCElementType PAREN_EXPRESSION = new OCPsiElementType("PAREN_EXPRESSION", OCParenthesizedExpressionImpl::new);
  OCElementType POSTFIX_EXPRESSION = new OCPsiElementType("POSTFIX_EXPRESSION", OCPostfixExpressionImpl::new);
  OCElementType PREFIX_EXPRESSION = new OCPsiElementType("PREFIX_EXPRESSION", OCPrefixExpressionImpl::new);
  OCElementType PROPERTY = new OCPsiElementType("PROPERTY", OCPropertyImpl::new);
  OCElementType PROPERTY_ATTRIBUTE = new OCPsiElementType("PROPERTY_ATTRIBUTE", OCPropertyAttributeImpl::new);
  OCElementType PROPERTY_ATTRIBUTES_LIST = new OCPsiElementType("PROPERTY_ATTRIBUTES_LIST", OCPropertyAttributesListImpl::new);
  OCElementType PROTOCOL = new OCPsiElementType("PROTOCOL", OCProtocolImpl::new);
  OCElementType PROTOCOL_EXPRESSION = new OCPsiElementType("PROTOCOL_EXPRESSION", OCProtocolExpressionImpl::new);
  OCElementType PROTOCOL_LIST = new OCPsiElementType("PROTOCOL_LIST", OCProtocolListImpl::new);
  OCElementType QUALIFIED_DESIGNATOR = new OCPsiElementType("QUALIFIED_DESIGNATOR", OCQualifiedDesignatorImpl::new);
  OCElementType QUALIFIED_EXPRESSION = new OCPsiElementType("QUALIFIED_EXPRESSION", OCQualifiedExpressionImpl::new);
  OCElementType QUALIFIED_EXPRESSION_ACCESSOR = new OCElementType("QUALIFIED_EXPRESSION_ACCESSOR");
  OCElementType REFERENCE_ELEMENT = new OCPsiElementType("REFERENCE_ELEMENT", OCReferenceElementImpl::new);
  OCElementType REFERENCE_EXPRESSION = new OCPsiElementType("REFERENCE_EXPRESSION", OCReferenceExpressionImpl::new);
  OCElementType RETURN_STATEMENT = new OCPsiElementType("RETURN_STATEMENT", OCReturnStatementImpl::new);
  OCElementType SELECTOR_EXPRESSION = new OCPsiElementType("SELECTOR_EXPRESSION", OCSelectorExpressionImpl::new);
  OCElementType SIZEOF_EXPRESSION = new OCPsiElementType("SIZEOF_EXPRESSION", OCSizeofExpressionImpl::new);
  OCElementType STATEMENT_EXPRESSION = new OCElementType("STATEMENT_EXPRESSION");
  OCElementType STRUCT = new OCPsiElementType("STRUCT", OCStructImpl::new);
  OCElementType SUPER_CLASS_REF = new OCElementType("SUPER_CLASS_REF");
  OCElementType SWITCH_STATEMENT = new OCPsiElementType("SWITCH_STATEMENT", OCSwitchStatementImpl::new);
  OCElementType SYNCHRONIZED_STATEMENT = new OCPsiElementType("SYNCHRONIZED_STATEMENT", OCSynchronizedStatementImpl::new);
  /**
   * A plain type with no implementation class. OCDeclarationKind.Synthesize scans a class body's
   * direct children for this exact instance with ==, and takes the end of the last match as the
   * place for the next synthesize list.
   */
  OCElementType SYNTHESIZED_PROPERTIES_LIST = new OCElementType("SYNTHESIZED_PROPERTIES_LIST");
  /**
   * Each property inside a synthesize list is paired with an implementation class, unlike the list
   * itself.
   */
  OCElementType SYNTHESIZED_PROPERTY = new OCPsiElementType("SYNTHESIZED_PROPERTY", OCSynthesizePropertyImpl::new);
  OCElementType TEMPLATE_ARGUMENT_LIST = new OCElementType("TEMPLATE_ARGUMENT_LIST");
  OCElementType THROW_STATEMENT = new OCPsiElementType("THROW_STATEMENT", OCThrowStatementImpl::new);
  OCElementType TRY_STATEMENT = new OCPsiElementType("TRY_STATEMENT", OCTryStatementImpl::new);
  OCElementType TYPE_ELEMENT = new OCPsiElementType("TYPE_ELEMENT", OCTypeElementImpl::new);
  OCElementType UNARY_EXPRESSION = new OCPsiElementType("UNARY_EXPRESSION", OCUnaryExpressionImpl::new);
  OCElementType UNION = new OCPsiElementType("UNION", OCUnionImpl::new);
  OCElementType UNKNOWN_CPP_CODE = new OCElementType("UNKNOWN_CPP_CODE");
  OCElementType WHILE_STATEMENT = new OCPsiElementType("WHILE_STATEMENT", OCWhileStatementImpl::new);

  /**
   * Root of a code fragment that holds one type, e.g. the type a debugger expression is cast to.
   */
  IFileElementType TYPE_CODE_FRAGMENT = new OCFileElementType("TYPE_CODE_FRAGMENT");

  /**
   * Root of a code fragment that holds an expression or statements, e.g. one injected into a host.
   */
  IFileElementType EXPRESSION_CODE_FRAGMENT = new OCExpressionOrStatementsCodeFragmentType("EXPRESSION_CODE_FRAGMENT");

  /**
   * The words that may qualify the type of a method's parameter in a protocol, as "out" in
   * "(out id *)error".
   */
  Set<String> PARAMETER_TYPE_QUALIFIERS = new HashSet<String>(Arrays.asList("in", "out", "inout", "bycopy", "byref", "oneway"));

  /**
   * Holds only these three class-like containers; a forward declaration (CLASS_PREDEF) and a
   * category name are not in it.
   */
  TokenSet CLASSES = TokenSet.create(INTERFACE, IMPLEMENTATION, PROTOCOL);
  /**
   * Holds only structs, unions and enums; a TYPE_ELEMENT that merely names one of them is not in
   * the set.
   */
  TokenSet STRUCTURE_TYPES = TokenSet.create(STRUCT, UNION, ENUM);
  /**
   * Every type here whose name ends in _EXPRESSION is in this set except
   * QUALIFIED_EXPRESSION_ACCESSOR, and so are the two NS literals and DECLARATION_OR_EXPRESSION.
   * Plain types such as COMMA_EXPRESSION and STATEMENT_EXPRESSION count too, so membership does
   * not depend on a PSI class. A new expression type is seen by code that tests this set only once
   * it is listed here.
   */
  TokenSet EXPRESSIONS = TokenSet.create(
    ARRAY_SLICE_EXPRESSION, ASSIGNMENT_EXPRESSION, BINARY_EXPRESSION, BLOCK_EXPRESSION,
    BOXED_EXPRESSION, CALL_EXPRESSION, CAST_EXPRESSION, COMMA_EXPRESSION,
    CONDITIONAL_EXPRESSION, CPP_DELETE_EXPRESSION, CPP_LAMBDA_EXPRESSION, CPP_NEW_EXPRESSION,
    CPP_TYPEID_EXPRESSION, DECLARATION_OR_EXPRESSION, LITERAL_EXPRESSION, MESSAGE_EXPRESSION,
    PAREN_EXPRESSION, POSTFIX_EXPRESSION, PREFIX_EXPRESSION, PROTOCOL_EXPRESSION,
    QUALIFIED_EXPRESSION, REFERENCE_EXPRESSION, SELECTOR_EXPRESSION, SIZEOF_EXPRESSION,
    STATEMENT_EXPRESSION, UNARY_EXPRESSION, NS_ARRAY_LITERAL, NS_DICTIONARY_LITERAL,
    ENCODE_TYPE_EXPRESSION
  );
  /**
   * Twenty-one statement kinds, including plain ones such as EMPTY_STATEMENT and GOTO_STATEMENT.
   * BLOCK_STATEMENT is both a statement here and the local-variable scope that getScopeAndKind
   * returns. As with EXPRESSIONS, a new statement type is in the set only once it is listed.
   */
  TokenSet STATEMENTS = TokenSet.create(
    ASM_STATEMENT, AUTO_RELEASE_POOL_STATEMENT, BLOCK_STATEMENT, BREAK_STATEMENT, CASE_STATEMENT, CONTINUE_STATEMENT,
    DECLARATION_STATEMENT, DO_WHILE_STATEMENT, EMPTY_STATEMENT, EXPRESSION_STATEMENT, FOREACH_STATEMENT, FOR_STATEMENT,
    GOTO_STATEMENT, IF_STATEMENT, LABELED_STATEMENT, RETURN_STATEMENT, SWITCH_STATEMENT, SYNCHRONIZED_STATEMENT,
    THROW_STATEMENT, TRY_STATEMENT, WHILE_STATEMENT
  );

  /**
   * A nested enum of an interface is implicitly public and static. Its two constants, SELF and
   * SUPER, are plain enum values and not element types, so none of the token sets above holds
   * them.
   */
  enum SelfSuperToken {
    SELF, SUPER
  }
}
