/*
 * A do-while loop element, whose condition is tested after each pass of the body.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A do-while loop. */
public interface OCDoWhileStatement extends OCLoopStatement {
  /**
   * Null when the parsed loop has no condition expression.
   */
  @Nullable OCExpression getCondition();
}
