package com.intellij.lang.javascript.psi;

/**
 * The parameters of a function.
 */
public interface JSParameterList extends JSElement {
  /**
   * The declared parameters, including any rest or optional ones.
   */
  JSParameter[] getParameters();
}
