package com.intellij.lang.javascript.psi;

/**
 * The arguments of a call.
 */
public interface JSArgumentList extends JSElement {
  /**
   * The expressions passed to the call, one for each argument.
   */
  JSExpression[] getArguments();
}
