package com.intellij.psi.css;

/**
 * A function term "rgb(1, 2, 3)".
 */
public interface CssFunction extends CssElement {
  String getName();

  /** The name in lower case, e.g. "rgb". */
  String getFunctionName();

  /**
   * The arguments between the parentheses, e.g. 1, 2, 3.
   */
  CssTermList getTermList();
}
