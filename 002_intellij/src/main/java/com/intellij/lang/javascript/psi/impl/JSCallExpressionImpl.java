/*
 * Call expression such as f(a), split into the callee expression and the argument list.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;

public class JSCallExpressionImpl extends JSElementImpl implements JSCallExpression {
  public JSCallExpressionImpl() {
    super(JSElementTypes.CALL_EXPRESSION);
  }

  /**
   * The callee is the first direct expression child, which comes before the argument list, so for
   * a.b(c) it is a.b; null if there is none.
   */
  public JSExpression getMethodExpression() {
    return findChildByClass(JSExpression.class);
  }

  public JSArgumentList getArgumentList() {
    return findChildByClass(JSArgumentList.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSCallExpression(this);
  }
}
