package com.intellij.lang.javascript.psi;

/**
 * try block, its catch block and its finally block.
 */
public interface JSTryStatement extends JSStatement {
}
