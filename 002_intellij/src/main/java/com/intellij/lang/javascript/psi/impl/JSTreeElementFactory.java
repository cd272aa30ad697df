/*
 * Builds the typed tree nodes for JavaScript: createComposite receives an element type and returns
 * a new node of the implementation class for it. It checks the known types one after another by
 * identity and returns on the first match. A created class such as JSTryStatementImpl fixes its
 * element type in its own constructor. A type of this language with no class of its own gets a
 * generic JSElementImpl that keeps the given type, and any other type gets null.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlLiteralExpressionImpl;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;

/**
 * Creates the JavaScript tree elements: each element type gets its PSI class.
 */
public class JSTreeElementFactory extends ASTFactory {
  /**
   * Element types are single shared instances, so == is enough to find the match. A new node class
   * needs its own line here, above the fallback, or nodes of its type keep being built as a plain
   * JSElementImpl without that class's methods. Each call makes a fresh node and never hands back
   * a shared one.
   */
  public CompositeElement createComposite(IElementType type) {
    if (type == JSElementTypes.VARIABLE) return new JSVariableImpl();
    if (type == JSElementTypes.LOCAL_VARIABLE) return new JSLocalVariableImpl();
    if (type == JSElementTypes.FORMAL_PARAMETER) return new JSParameterImpl();
    if (type == JSElementTypes.PARAMETER_LIST) return new JSParameterListImpl();
    if (type == JSElementTypes.FUNCTION_DECLARATION) return new JSFunctionImpl();
    if (type == JSElementTypes.FUNCTION_EXPRESSION) return new JSFunctionExpressionImpl();
    if (type == JSElementTypes.VAR_STATEMENT) return new JSVarStatementImpl();
    if (type == JSElementTypes.BLOCK_STATEMENT) return new JSBlockStatementImpl();
    if (type == JSElementTypes.EMPTY_STATEMENT) return new JSEmptyStatementImpl();
    if (type == JSElementTypes.EXPRESSION_STATEMENT) return new JSExpressionStatementImpl();
    if (type == JSElementTypes.IF_STATEMENT) return new JSIfStatementImpl();
    if (type == JSElementTypes.FOR_IN_STATEMENT) return new JSForInStatementImpl();
    if (type == JSElementTypes.FOR_STATEMENT) return new JSForStatementImpl();
    if (type == JSElementTypes.WHILE_STATEMENT) return new JSWhileStatementImpl();
    if (type == JSElementTypes.DOWHILE_STATEMENT) return new JSDoWhileStatementImpl();
    if (type == JSElementTypes.CONTINUE_STATEMENT) return new JSContinueStatementImpl();
    if (type == JSElementTypes.LABELED_STATEMENT) return new JSLabeledStatementImpl();
    if (type == JSElementTypes.BREAK_STATEMENT) return new JSBreakStatementImpl();
    if (type == JSElementTypes.RETURN_STATEMENT) return new JSReturnStatementImpl();
    if (type == JSElementTypes.THROW_STATEMENT) return new JSThrowStatementImpl();
    if (type == JSElementTypes.TRY_STATEMENT) return new JSTryStatementImpl();
    if (type == JSElementTypes.SWITCH_STATEMENT) return new JSSwitchStatementImpl();
    if (type == JSElementTypes.CASE_CLAUSE) return new JSCaseClauseImpl();
    if (type == JSElementTypes.REFERENCE_EXPRESSION) return new JSReferenceExpressionImpl();
    if (type == JSElementTypes.ARGUMENT_LIST) return new JSArgumentListImpl();
    if (type == JSElementTypes.CALL_EXPRESSION) return new JSCallExpressionImpl();
    if (type == JSElementTypes.NEW_EXPRESSION) return new JSNewExpressionImpl();
    if (type == JSElementTypes.BINARY_EXPRESSION) return new JSBinaryExpressionImpl();
    if (type == JSElementTypes.ASSIGNMENT_EXPRESSION) return new JSAssignmentExpressionImpl();
    if (type == JSElementTypes.DEFINITION_EXPRESSION) return new JSDefinitionExpressionImpl();
    if (type == JSElementTypes.PREFIX_EXPRESSION) return new JSPrefixExpressionImpl();
    if (type == JSElementTypes.POSTFIX_EXPRESSION) return new JSPostfixExpressionImpl();
    if (type == JSElementTypes.THIS_EXPRESSION) return new JSThisExpressionImpl();
    if (type == JSElementTypes.LITERAL_EXPRESSION) return new JSLiteralExpressionImpl();
    if (type == JSElementTypes.PARENTHESIZED_EXPRESSION) return new JSParenthesizedExpressionImpl();
    if (type == JSElementTypes.ARRAY_LITERAL_EXPRESSION) return new JSArrayLiteralExpressionImpl();
    if (type == JSElementTypes.PROPERTY) return new JSPropertyImpl();
    if (type == JSElementTypes.OBJECT_LITERAL_EXPRESSION) return new JSObjectLiteralExpressionImpl();
    if (type == JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION) return new JSIndexedPropertyAccessExpressionImpl();
    if (type == JSElementTypes.CONDITIONAL_EXPRESSION) return new JSConditionalExpressionImpl();
    if (type == JSElementTypes.COMMA_EXPRESSION) return new JSCommaExpressionImpl();
    if (type == JSElementTypes.XML_LITERAL_EXPRESSION) return new JSXmlLiteralExpressionImpl();
    // The JSCompositeElementType check limits the fallback to this language's composite types, and
    // any other type gets null from this factory.
    return type instanceof com.intellij.lang.javascript.JSCompositeElementType ? new JSElementImpl(type) : null;
  }
}
