package com.intellij.lang.javascript.psi;

/**
 * An expression.
 */
public interface JSExpression extends JSElement {
  /**
   * One shared zero-length array to return in place of a new one.
   */
  JSExpression[] EMPTY_ARRAY = new JSExpression[0];

  /** The name it is known by, as a function expression has one; null for most expressions. */
  default String getName() {
    return null;
  }
}
