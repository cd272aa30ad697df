/*
 * Array literal such as [a, b]. It exposes its element expressions and routes JavaScript visitors
 * to visitJSArrayLiteralExpression.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;

public class JSArrayLiteralExpressionImpl extends JSElementImpl implements JSArrayLiteralExpression {
  public JSArrayLiteralExpressionImpl() {
    super(JSElementTypes.ARRAY_LITERAL_EXPRESSION);
  }

  /**
   * Only direct expression children count, in order: [1, [2]] gives two items, and [] gives an
   * empty array.
   */
  public JSExpression[] getExpressions() {
    return findChildrenByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSArrayLiteralExpression(this);
  }
}
