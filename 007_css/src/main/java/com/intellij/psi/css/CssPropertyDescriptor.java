package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

/**
 * What the property table knows of a property: its name, the grammar of its values, and the
 * properties it is a shorthand for.
 */
public interface CssPropertyDescriptor {
  String getPropertyName();

  /**
   * The root node of the property's value grammar.
   */
  CssPropertyValue getValue();

  /** True when the term is one of the property's values. */
  boolean isValidValue(PsiElement term);

  /** The properties this one sets at once, e.g. "border-width" for "border"; empty if none. */
  String[] getShorthands();
}
