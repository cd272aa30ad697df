/*
 * Binary expression such as a + b, and the base of assignments through the protected constructor.
 * Operands are read by position from the direct expression children.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.tree.IElementType;

public class JSBinaryExpressionImpl extends JSElementImpl implements JSBinaryExpression {
  public JSBinaryExpressionImpl() {
    this(JSElementTypes.BINARY_EXPRESSION);
  }

  protected JSBinaryExpressionImpl(IElementType type) {
    super(type);
  }

  public IElementType getOperationSign() {
    return findOperationSign();
  }

  /**
   * For a + b the expression children are [a, b], so the left operand is a and the right is b; a
   * missing operand gives null.
   */
  public JSExpression getLOperand() {
    JSExpression[] operands = findChildrenByClass(JSExpression.class);
    return operands.length > 0 ? operands[0] : null;
  }

  public JSExpression getROperand() {
    JSExpression[] operands = findChildrenByClass(JSExpression.class);
    return operands.length > 1 ? operands[1] : null;
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSBinaryExpression(this);
  }
}
