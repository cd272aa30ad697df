/*
 * Conditional expression c ? a : b, with visitor routing and access to its condition.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;

public class JSConditionalExpressionImpl extends JSElementImpl implements JSConditionalExpression {
  public JSConditionalExpressionImpl() {
    super(JSElementTypes.CONDITIONAL_EXPRESSION);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSConditionalExpression(this);
  }

  /**
   * The first direct expression child. In c ? a : b the condition c comes first, so c is returned;
   * null if there is none.
   */
  public com.intellij.lang.javascript.psi.JSExpression getCondition() {
    return findChildByClass(com.intellij.lang.javascript.psi.JSExpression.class);
  }
}
