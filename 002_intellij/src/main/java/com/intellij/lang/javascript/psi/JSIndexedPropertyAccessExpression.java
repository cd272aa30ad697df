/*
 * Bracket-access node: the object expression and the index expression in brackets.
 */
package com.intellij.lang.javascript.psi;

/**
 * qualifier[index].
 */
public interface JSIndexedPropertyAccessExpression extends JSExpression {
  JSExpression getQualifier();

  JSExpression getIndexExpression();
}
