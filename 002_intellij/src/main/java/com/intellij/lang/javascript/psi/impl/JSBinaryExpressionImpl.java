package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.tree.IElementType;

public class JSBinaryExpressionImpl extends JSElementImpl implements JSBinaryExpression {
  public JSBinaryExpressionImpl() {
    super(JSElementTypes.BINARY_EXPRESSION);
  }

  public IElementType getOperationSign() {
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (JSTokenTypes.OPERATIONS.contains(child.getElementType())) return child.getElementType();
    }
    return null;
  }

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
