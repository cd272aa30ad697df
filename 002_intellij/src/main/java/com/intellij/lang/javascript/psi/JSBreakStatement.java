package com.intellij.lang.javascript.psi;

/**
 * break [label].
 */
public interface JSBreakStatement extends JSStatement {
}
