package com.intellij.lang.javascript.psi;

/**
 * if (condition) then else.
 */
public interface JSIfStatement extends JSStatement {
  JSExpression getCondition();

  JSStatement getThen();

  /**
   * The statement after else; in a chained else if, it is itself a JSIfStatement.
   */
  JSStatement getElse();
}
