/*
 * Postfix increment or decrement node: operator token type and its operand.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.tree.IElementType;

/**
 * operand ++ or --.
 */
public interface JSPostfixExpression extends JSExpression {
  IElementType getOperationSign();

  JSExpression getExpression();
}
