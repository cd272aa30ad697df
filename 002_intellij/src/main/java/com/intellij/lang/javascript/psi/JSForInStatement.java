package com.intellij.lang.javascript.psi;

/**
 * for (x in collection) and for each (x in collection).
 */
public interface JSForInStatement extends JSLoopStatement {
  /**
   * True for for each, which binds each value and not each key.
   */
  boolean isForEach();

  /** The var statement of for (var x in ...), or null. */
  JSVarStatement getDeclarationStatement();

  /** The expression of for (x in ...) without var. */
  JSExpression getVariableExpression();

  JSExpression getCollectionExpression();
}
