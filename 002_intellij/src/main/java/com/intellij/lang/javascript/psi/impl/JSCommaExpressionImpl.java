/*
 * Comma expression such as a, b. It adds nothing beyond routing JavaScript visitors to
 * visitJSCommaExpression.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;

public class JSCommaExpressionImpl extends JSElementImpl implements JSCommaExpression {
  public JSCommaExpressionImpl() {
    super(JSElementTypes.COMMA_EXPRESSION);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSCommaExpression(this);
  }
}
