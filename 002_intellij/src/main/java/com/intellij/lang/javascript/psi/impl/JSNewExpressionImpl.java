/*
 * Tree node for a `new` expression, typed NEW_EXPRESSION. It looks up its callee and argument list
 * among its children on each call instead of storing them.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;

public class JSNewExpressionImpl extends JSElementImpl implements JSNewExpression {
  public JSNewExpressionImpl() {
    super(JSElementTypes.NEW_EXPRESSION);
  }

  public JSExpression getMethodExpression() {
    return findChildByClass(JSExpression.class);
  }

  public JSArgumentList getArgumentList() {
    return findChildByClass(JSArgumentList.class);
  }

  public void accept(JSElementVisitor visitor) {
    // Double dispatch: visitors reach this node through visitJSNewExpression.
    visitor.visitJSNewExpression(this);
  }
}
