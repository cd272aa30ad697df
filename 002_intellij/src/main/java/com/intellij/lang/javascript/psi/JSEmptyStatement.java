package com.intellij.lang.javascript.psi;

/**
 * A lone semicolon.
 */
public interface JSEmptyStatement extends JSStatement {
}
