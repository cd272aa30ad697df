package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunctionExpression;

public class JSFunctionExpressionImpl extends JSFunctionImpl implements JSFunctionExpression {
  public JSFunctionExpressionImpl() {
    super(JSElementTypes.FUNCTION_EXPRESSION);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSFunctionExpression(this);
  }
}
