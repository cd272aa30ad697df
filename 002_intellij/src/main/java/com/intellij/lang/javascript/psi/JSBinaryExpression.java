/*
 * Tree node with two operand expressions joined by one operator token; assignments extend it.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.tree.IElementType;

/**
 * left operator right.
 */
public interface JSBinaryExpression extends JSExpression {
  IElementType getOperationSign();

  JSExpression getLOperand();

  JSExpression getROperand();
}
