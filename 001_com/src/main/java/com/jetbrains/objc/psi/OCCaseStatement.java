package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

/**
 * "case value:" or "default:" in a switch body.
 */
public interface OCCaseStatement extends OCStatement {
  /**
   * The case's value; null for "default:".
   */
  @Nullable
  OCExpression getExpression();
}
