package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A unary operation, prefix or postfix.
 */
public class OCUnaryExpressionImpl extends OCExpressionBase implements OCUnaryExpression {
  public OCUnaryExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitUnaryExpression(this);
  }

  @Nullable
  public OCElementType getOperationSign() {
    return getChildTokenType(OCTokenTypes.UNARY_OPERATIONS);
  }

  @Nullable
  public OCExpression getOperand() {
    return findChildByClass(OCExpression.class);
  }
}
