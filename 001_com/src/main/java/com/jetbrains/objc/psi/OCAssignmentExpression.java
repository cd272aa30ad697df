package com.jetbrains.objc.psi;

import com.jetbrains.objc.lang.OCElementType;

import org.jetbrains.annotations.Nullable;

/**
 * "receiver = source", or a compound assignment such as "x += 1".
 */
public interface OCAssignmentExpression extends OCExpression {
  /**
   * The left side, the one assigned to.
   */
  @Nullable
  OCExpression getReceiverExpression();

  /**
   * The value assigned, on the right.
   */
  @Nullable
  OCExpression getSourceExpression();

  /**
   * The assignment's token type: OCTokenTypes.EQ or a compound one such as PLUSEQ.
   */
  @Nullable
  OCElementType getOperationSign();
}
