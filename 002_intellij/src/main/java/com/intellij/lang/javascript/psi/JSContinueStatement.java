package com.intellij.lang.javascript.psi;

/**
 * continue [label].
 */
public interface JSContinueStatement extends JSStatement {
  /** The loop this statement continues. */
  JSStatement getStatementToContinue();
}
