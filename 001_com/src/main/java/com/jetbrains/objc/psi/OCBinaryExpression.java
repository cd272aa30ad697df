package com.jetbrains.objc.psi;

import com.jetbrains.objc.lang.OCElementType;

import org.jetbrains.annotations.Nullable;

/**
 * "left op right" for the binary operators other than assignments.
 */
public interface OCBinaryExpression extends OCExpression {
  /**
   * The operand before the operator.
   */
  @Nullable
  OCExpression getLeft();

  /**
   * The operand after the operator.
   */
  @Nullable
  OCExpression getRight();

  /**
   * The operator's token type, e.g. OCTokenTypes.PLUS.
   */
  @Nullable
  OCElementType getOperationSign();
}
