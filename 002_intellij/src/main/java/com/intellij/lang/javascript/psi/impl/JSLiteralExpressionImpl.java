/*
 * Literal expression. It adds nothing beyond routing JavaScript visitors to
 * visitJSLiteralExpression.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSLiteralExpression;

public class JSLiteralExpressionImpl extends JSElementImpl implements JSLiteralExpression {
  public JSLiteralExpressionImpl() {
    super(JSElementTypes.LITERAL_EXPRESSION);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSLiteralExpression(this);
  }
}
