package com.jetbrains.objc.psi;

/**
 * A name that refers to a declaration: a type name, a macro name, a superclass or protocol name.
 */
public interface OCReferenceElement extends OCElement {
  /**
   * The name as written, with its qualifiers.
   */
  String getCanonicalText();

  /**
   * The name's identifier.
   */
  @org.jetbrains.annotations.Nullable
  com.intellij.psi.PsiElement getNameIdentifier();

  /**
   * Changes the name referred to.
   */
  void setName(String newName);
}
