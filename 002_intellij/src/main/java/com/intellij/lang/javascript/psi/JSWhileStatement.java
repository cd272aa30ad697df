package com.intellij.lang.javascript.psi;

/**
 * while (condition) body.
 */
public interface JSWhileStatement extends JSLoopStatement {
}
