package com.intellij.lang.javascript.psi;

/**
 * A loop: for, for-in, while, do-while.
 */
public interface JSLoopStatement extends JSStatement {
  /**
   * The statement that is repeated, often a block statement.
   */
  JSStatement getBody();

  /** The loop's condition, or null (for-in has none). */
  JSExpression getCondition();
}
