/*
 * Tree node for an array literal; getExpressions yields its element expressions.
 */
package com.intellij.lang.javascript.psi;

/**
 * [elements].
 */
public interface JSArrayLiteralExpression extends JSExpression {
  JSExpression[] getExpressions();
}
