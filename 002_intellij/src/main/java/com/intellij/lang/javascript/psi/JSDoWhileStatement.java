package com.intellij.lang.javascript.psi;

/**
 * do body while (condition).
 */
public interface JSDoWhileStatement extends JSLoopStatement {
}
