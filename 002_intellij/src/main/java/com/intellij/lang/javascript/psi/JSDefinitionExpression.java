package com.intellij.lang.javascript.psi;

/**
 * The left side of an assignment: what it defines.
 */
public interface JSDefinitionExpression extends JSExpression {
  /**
   * The expression the assignment defines, which this node wraps.
   */
  JSExpression getExpression();
}
