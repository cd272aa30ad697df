/*
 * Tree node for an expression in parentheses, typed PARENTHESIZED_EXPRESSION. The wrapped
 * expression is found among its children each time rather than kept, and visitors go to
 * visitJSParenthesizedExpression.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;

public class JSParenthesizedExpressionImpl extends JSElementImpl implements JSParenthesizedExpression {
  public JSParenthesizedExpressionImpl() {
    super(JSElementTypes.PARENTHESIZED_EXPRESSION);
  }

  public JSExpression getInnerExpression() {
    return findChildByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSParenthesizedExpression(this);
  }
}
