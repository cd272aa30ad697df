package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

/** A for, for-in, while or do-while loop with its body. */
public interface OCLoopStatement extends OCStatement {
  /**
   * The loop's body; null when no statement follows the loop's header.
   */
  @Nullable
  OCStatement getBody();
}
