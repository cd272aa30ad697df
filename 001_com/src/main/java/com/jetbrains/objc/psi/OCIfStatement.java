package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

<<<<<<< HEAD
/** An if statement: the branch run when the condition holds and the one after 'else', each may be absent. */
public interface OCIfStatement extends OCStatement {
=======
/**
 * "if (condition) then-branch else else-branch".
 */
public interface OCIfStatement extends OCStatement {
  /**
   * The expression (or declaration) between the parentheses.
   */
  @Nullable
  OCElement getCondition();

>>>>>>> i7
  @Nullable
  OCStatement getThenBranch();

  @Nullable
  OCStatement getElseBranch();
}
