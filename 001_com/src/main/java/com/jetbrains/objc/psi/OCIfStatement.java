package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

/**
 * "if (condition) then-branch else else-branch".
 */
public interface OCIfStatement extends OCStatement {
  /**
   * The expression (or declaration) between the parentheses.
   */
  @Nullable
  OCDeclarationOrExpression getCondition();

  /**
   * The statement after the condition; null when none is parsed.
   */
  @Nullable
  OCStatement getThenBranch();

  @Nullable
  OCStatement getElseBranch();
}
