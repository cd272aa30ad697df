package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A unary operation, as "-x", "!x", "*p" or "&x" (an increment or decrement is a prefix or postfix
 * expression).
 */
public class OCUnaryExpressionImpl extends OCUnaryOperationBase implements OCUnaryExpression {
  public OCUnaryExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    // Visitors reach this node through visitUnaryExpression, the hook to override for "-x", "!x",
    // "*p" and "&x".
    visitor.visitUnaryExpression(this);
  }
}
