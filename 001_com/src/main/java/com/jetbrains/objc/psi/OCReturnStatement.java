/*
 * PSI for a return statement with its optional returned expression.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

/**
 * "return expression;".
 */
public interface OCReturnStatement extends OCStatement {
  @Nullable
  OCExpression getExpression();
}
