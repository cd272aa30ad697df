/*
 * A C++ new expression element that reports the type it constructs.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;

/** A C++ new expression. */
public interface OCCppNewExpression extends OCExpression {
  /**
   * Declared never null, so callers need no null check.
   */
  @NotNull com.jetbrains.objc.psi.types.OCType getConstructingType();
}
