package com.intellij.psi.css;

/**
 * The value of a declaration: terms separated by spaces, commas or slashes.
 */
public interface CssTermList extends CssElement {
  /**
   * e.g. 1px, solid and red for "1px solid red".
   */
  CssTerm[] getTerms();
}
