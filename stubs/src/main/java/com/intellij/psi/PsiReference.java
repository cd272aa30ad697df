// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();

  TextRange getRangeInElement();

  PsiElement resolve();

  String getCanonicalText();

  boolean isReferenceTo(PsiElement element);

  boolean isSoft();

  /** The completion variants at the reference: lookup elements or names. */
  default Object[] getVariants() {
    return new Object[0];
  }
}
