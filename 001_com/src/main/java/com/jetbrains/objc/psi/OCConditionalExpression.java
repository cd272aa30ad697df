package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

/**
 * "condition ? positive : negative"; in GCC's "a ?: b" the positive expression is missing.
 */
public interface OCConditionalExpression extends OCExpression {
  @Nullable
  OCExpression getCondition();

  /**
   * Null for GCC's "a ?: b", where the condition's own value is the result when it is true.
   */
  @Nullable
  OCExpression getPositiveExpression();

  @Nullable
  OCExpression getNegativeExpression();
}
