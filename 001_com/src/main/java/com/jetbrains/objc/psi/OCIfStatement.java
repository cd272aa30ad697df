package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

/** An if statement: the branch run when the condition holds and the one after 'else', each may be absent. */
public interface OCIfStatement extends OCStatement {
  @Nullable
  OCStatement getThenBranch();

  @Nullable
  OCStatement getElseBranch();
}
