package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An expression followed by a semicolon.
 */
public interface OCExpressionStatement extends OCStatement {
  /**
   * May be null when the tree holds no expression before the ";".
   */
  @Nullable
  OCExpression getExpression();
}
