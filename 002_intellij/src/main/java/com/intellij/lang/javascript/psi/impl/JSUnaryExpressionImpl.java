/*
 * Base for operator-and-operand nodes: subclasses pass their element type, the operand is the
 * first JSExpression child, and the sign comes from findOperationSign.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.tree.IElementType;

/**
 * An operator with one operand, before or after it.
 */
public abstract class JSUnaryExpressionImpl extends JSElementImpl {
  protected JSUnaryExpressionImpl(IElementType type) {
    super(type);
  }

  public IElementType getOperationSign() {
    return findOperationSign();
  }

  public JSExpression getExpression() {
    return findChildByClass(JSExpression.class);
  }
}
