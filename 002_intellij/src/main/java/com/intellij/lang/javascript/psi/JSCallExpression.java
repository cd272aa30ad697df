/*
 * Call node: the callee expression plus its argument list; new-expressions extend it.
 */
package com.intellij.lang.javascript.psi;

/**
 * A call: method(arguments).
 */
public interface JSCallExpression extends JSExpression {
  JSExpression getMethodExpression();

  JSArgumentList getArgumentList();
}
