package com.intellij.lang.javascript.psi;

/**
 * A function used as a value.
 */
public interface JSFunctionExpression extends JSFunction, JSExpression {

  /**
   * Abstract here, so the null-returning default of JSExpression does not apply.
   */
  String getName();

  /** The function it is. */
  JSFunction getFunction();
}
