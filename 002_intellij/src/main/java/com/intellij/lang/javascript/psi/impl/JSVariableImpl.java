package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSVariable;

public class JSVariableImpl extends JSNamedElementImpl implements JSVariable {
  public JSVariableImpl() {
    super(JSElementTypes.VARIABLE);
  }

  protected JSVariableImpl(com.intellij.psi.tree.IElementType type) {
    super(type);
  }

  public JSExpression getInitializer() {
    return findChildByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSVariable(this);
  }
}
