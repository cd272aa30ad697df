/*
 * Holds a template argument given as expression text. Equality, hash and canonical name all use
 * that text alone, so two references match only when their texts are identical.
 */
package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class OCExpressionReference implements OCTypeArgument {

  private static final long serialVersionUID = 686545988652311233L;
  /**
   * Declared non-null, but the no-argument constructor leaves it null, and equals and hashCode
   * dereference it, so it must be set first.
   */
  @NotNull
  public String myExpressionText;

  public OCExpressionReference() {
  }

  public OCExpressionReference(@NotNull final String expressionText) {
    myExpressionText = expressionText;
  }

  @NotNull
  public String getExpressionText() {
    return myExpressionText;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OCExpressionReference that = (OCExpressionReference)o;

    if (!myExpressionText.equals(that.getExpressionText())) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return myExpressionText.hashCode();
  }

  @Override
  public String getCanonicalName(boolean fullName, PsiElement context) {
    // The text is returned unchanged, whatever fullName and context are.
    return myExpressionText;
  }
}
