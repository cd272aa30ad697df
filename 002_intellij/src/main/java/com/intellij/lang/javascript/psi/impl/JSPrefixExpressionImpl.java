package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.psi.tree.IElementType;

public class JSPrefixExpressionImpl extends JSElementImpl implements JSPrefixExpression {
  public JSPrefixExpressionImpl() {
    super(JSElementTypes.PREFIX_EXPRESSION);
  }

  public IElementType getOperationSign() {
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (JSTokenTypes.OPERATIONS.contains(child.getElementType())) return child.getElementType();
    }
    return null;
  }

  public JSExpression getExpression() {
    return findChildByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSPrefixExpression(this);
  }
}
