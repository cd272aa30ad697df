package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

/**
 * A declaration "name: value".
 */
public interface CssDeclaration extends CssElement {
  String getPropertyName();

  /**
   * Null when the declaration has no value.
   */
  CssTermList getValue();

  boolean isImportant();

  /** The property's descriptor, or null when the property table does not know it. */
  CssPropertyDescriptor getDescriptor();

  boolean isShorthandProperty();

  /** The properties a shorthand sets, e.g. border-width, border-style and border-color. */
  String[] expandShorthandProperty();

  /** The terms of a shorthand's value that set the given property. */
  PsiElement[] getShorthandPsiValue(String propertyName);

  /** Equal declarations have the same property name and value text. */
  boolean isEqualTo(Object object);

  /**
   * Must agree with isEqualTo: declarations that are equal there give the same value here.
   */
  int equalityHashCode();
}
