/*
 * Gives a parenthesized expression the type of the expression inside it and sends visitors to
 * their parenthesized-expression hook.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "(operand)".
 */
public class OCParenthesizedExpressionImpl extends OCExpressionBase implements OCParenthesizedExpression {
  public OCParenthesizedExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitParenthesizedExpression(this);
  }

  @Nullable
  public OCExpression getOperand() {
    // The first child expression; null when there is none, as in "()".
    return findChildByClass(OCExpression.class);
  }

  /** The operand's type. */
  @NotNull
  @Override
  public OCType getType() {
    OCExpression operand = getOperand();
    // Without an operand it falls back to the base class's type rather than null, which keeps the
    // @NotNull promise.
    return operand != null ? operand.getType() : super.getType();
  }
}
