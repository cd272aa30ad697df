/*
 * Declares a boxed expression whose inner operand expression may be null.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

public interface OCBoxedExpression extends OCExpression {
  @Nullable OCExpression getOperand();
}
