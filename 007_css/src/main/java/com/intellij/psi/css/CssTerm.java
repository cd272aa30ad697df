package com.intellij.psi.css;

import org.jetbrains.annotations.NotNull;

/**
 * One value of a term list: a number, length, color, identifier, string, uri or function.
 */
public interface CssTerm extends CssElement {
  /**
   * One of the types listed in CssTermTypes.
   */
  CssTermType getTermType();
}
