/*
 * Throw statement contract with an optional thrown expression and an isCppStatement flag.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

public interface OCThrowStatement extends OCStatement {
  @Nullable
  OCExpression getExceptionExpression();

  boolean isCppStatement();
}
