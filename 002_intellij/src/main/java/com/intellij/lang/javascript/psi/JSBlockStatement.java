/*
 * Statement node holding a braced body as an array of source elements.
 */
package com.intellij.lang.javascript.psi;

/**
 * Statements in braces.
 */
public interface JSBlockStatement extends JSStatement {
  JSSourceElement[] getStatements();
}
