package com.intellij.lang.javascript.psi;

/**
 * A variable declared inside a function.
 */
public interface JSLocalVariable extends JSVariable {
}
