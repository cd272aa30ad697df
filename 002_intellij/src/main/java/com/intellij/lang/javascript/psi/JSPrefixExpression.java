/*
 * Prefix unary node: the operator as a token type and its operand expression.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.tree.IElementType;

/**
 * operator operand.
 */
public interface JSPrefixExpression extends JSExpression {
  IElementType getOperationSign();

  JSExpression getExpression();
}
