package com.intellij.lang.javascript.psi;

/**
 * A variable of a var statement.
 */
public interface JSVariable extends JSNamedElement {
  JSExpression getInitializer();
}
