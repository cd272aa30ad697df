/*
 * Postfix increment or decrement node; all but its visitor dispatch comes from the unary-operation
 * base it extends.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCPostfixExpression;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A postfix increment or decrement, as "i++".
 */
public class OCPostfixExpressionImpl extends OCUnaryOperationBase implements OCPostfixExpression {
  public OCPostfixExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    // Routes visitors to the postfix hook, so they can tell "i++" from "++i".
    visitor.visitPostfixExpression(this);
  }
}
