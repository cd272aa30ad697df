/*
 * Return statement node carrying the expression whose value it returns.
 */
package com.intellij.lang.javascript.psi;

/**
 * return [expression].
 */
public interface JSReturnStatement extends JSStatement {
  JSExpression getExpression();
}
