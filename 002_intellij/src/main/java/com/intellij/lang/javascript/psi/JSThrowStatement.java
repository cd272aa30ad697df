package com.intellij.lang.javascript.psi;

/**
 * throw expression.
 */
public interface JSThrowStatement extends JSStatement {
}
