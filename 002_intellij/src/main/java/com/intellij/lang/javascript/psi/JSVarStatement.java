package com.intellij.lang.javascript.psi;

/**
 * A var, const or let statement.
 */
public interface JSVarStatement extends JSStatement {
  /**
   * One variable for each declared name: var a, b gives two.
   */
  JSVariable[] getVariables();
}
