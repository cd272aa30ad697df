package com.jetbrains.objc.psi;

import com.jetbrains.objc.lang.OCElementType;

import org.jetbrains.annotations.Nullable;

/**
 * A unary operation, before or after its operand: "-x", "!done", "i++".
 */
public interface OCUnaryExpression extends OCExpression {
  /**
   * The operator's token type, e.g. OCTokenTypes.MINUS.
   */
  @Nullable
  OCElementType getOperationSign();

  /**
   * The operand; null when the operator has none.
   */
  @Nullable
  OCExpression getOperand();
}
