/*
 * Tree node for the `this` keyword, typed THIS_EXPRESSION, with no members of its own beyond
 * routing visitors to visitJSThisExpression.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSThisExpression;

public class JSThisExpressionImpl extends JSElementImpl implements JSThisExpression {
  public JSThisExpressionImpl() {
    super(JSElementTypes.THIS_EXPRESSION);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSThisExpression(this);
  }
}
