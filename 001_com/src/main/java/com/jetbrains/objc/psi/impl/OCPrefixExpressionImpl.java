/*
 * Prefix increment or decrement node; all but its visitor dispatch comes from the unary-operation
 * base it extends.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCPrefixExpression;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A prefix increment or decrement, as "++i".
 */
public class OCPrefixExpressionImpl extends OCUnaryOperationBase implements OCPrefixExpression {
  public OCPrefixExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    // Routes visitors to the prefix hook, so they can tell "++i" from "i++".
    visitor.visitPrefixExpression(this);
  }
}
