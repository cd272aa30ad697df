package com.intellij.lang.javascript.psi;

/**
 * for (init; condition; update).
 */
public interface JSForStatement extends JSLoopStatement {
}
