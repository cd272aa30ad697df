/*
 * Ternary expression node; of its three operands, only the condition is exposed.
 */
package com.intellij.lang.javascript.psi;

/**
 * condition ? then : else.
 */
public interface JSConditionalExpression extends JSExpression {
  JSExpression getCondition();
}
