/*
 * Expression node wrapping a single inner expression; getInnerExpression unwraps one level.
 */
package com.intellij.lang.javascript.psi;

/**
 * (expression).
 */
public interface JSParenthesizedExpression extends JSExpression {
  JSExpression getInnerExpression();
}
