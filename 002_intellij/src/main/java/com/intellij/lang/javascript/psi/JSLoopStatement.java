package com.intellij.lang.javascript.psi;

/**
 * A loop: for, for-in, while, do-while.
 */
public interface JSLoopStatement extends JSStatement {
  JSStatement getBody();
}
