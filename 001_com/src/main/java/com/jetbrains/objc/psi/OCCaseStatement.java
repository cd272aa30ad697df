package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A case or default label of a switch, with its value. */
public interface OCCaseStatement extends OCStatement {
  @Nullable OCExpression getExpression();

  /** The first value of a case range (GNU "case 1 ... 5:"), or null. */
  @Nullable OCExpression getRangeFirst();

  /**
   * The last value of a case range, e.g. 5 in "case 1 ... 5:".
   */
  @Nullable OCExpression getRangeSecond();

  /**
   * True for the default label.
   */
  boolean isDefault();

  boolean isRange();
}
