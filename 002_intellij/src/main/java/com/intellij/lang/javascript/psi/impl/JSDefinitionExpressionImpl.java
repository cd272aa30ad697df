/*
 * Definition expression wrapping the target being defined, such as the a.b on the left of a.b =
 * function () {}.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;

public class JSDefinitionExpressionImpl extends JSElementImpl implements JSDefinitionExpression {
  public JSDefinitionExpressionImpl() {
    super(JSElementTypes.DEFINITION_EXPRESSION);
  }

  /**
   * The wrapped target: the first direct expression child, or null.
   */
  public JSExpression getExpression() {
    return findChildByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSDefinitionExpression(this);
  }
}
