/*
 * Tree node for a prefix expression: the unary base supplies operand and operator, and this class
 * sets the PREFIX_EXPRESSION type and routes visitors to visitJSPrefixExpression.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSPrefixExpression;

public class JSPrefixExpressionImpl extends JSUnaryExpressionImpl implements JSPrefixExpression {
  public JSPrefixExpressionImpl() {
    super(JSElementTypes.PREFIX_EXPRESSION);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSPrefixExpression(this);
  }
}
