package com.intellij.lang.javascript.psi;

/**
 * name: value in an object literal.
 */
public interface JSProperty extends JSNamedElement {
  /**
   * The expression after the colon; the name comes from JSNamedElement.
   */
  JSExpression getValue();
}
