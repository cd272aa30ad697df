package com.intellij.lang.javascript.psi;

/**
 * break [label].
 */
public interface JSBreakStatement extends JSStatement {

  /** The loop (or labeled statement) the break leaves, null outside one. */
  JSStatement getStatementToBreak();
}
