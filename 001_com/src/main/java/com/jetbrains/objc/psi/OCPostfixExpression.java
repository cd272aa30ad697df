/*
 * PSI for a postfix increment or decrement: a nullable operand and the operator's element type.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A postfix increment or decrement. */
public interface OCPostfixExpression extends OCExpression {
  @Nullable OCExpression getOperand();

  com.jetbrains.objc.lang.OCElementType getOperationSign();
}
