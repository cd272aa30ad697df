package com.intellij.lang.javascript.psi;

/**
 * case expression: statements, or default: statements.
 */
public interface JSCaseClause extends JSElement {
  /** Null for default. */
  JSExpression getCaseExpression();
}
