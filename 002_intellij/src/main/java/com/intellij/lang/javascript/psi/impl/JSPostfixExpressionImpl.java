/*
 * Tree node for a postfix expression: the unary base supplies operand and operator, and this class
 * sets the POSTFIX_EXPRESSION type and routes visitors to visitJSPostfixExpression.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSPostfixExpression;

public class JSPostfixExpressionImpl extends JSUnaryExpressionImpl implements JSPostfixExpression {
  public JSPostfixExpressionImpl() {
    super(JSElementTypes.POSTFIX_EXPRESSION);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSPostfixExpression(this);
  }
}
