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

  /** Writes the new name of the element it refers to; a reference that can't be renamed refuses. */
  default PsiElement handleElementRename(String newElementName) throws com.intellij.util.IncorrectOperationException {
    throw new com.intellij.util.IncorrectOperationException("Cannot rename " + getCanonicalText());
  }

  /** The completion variants at the reference: lookup elements or names. */
  default Object[] getVariants() {
    return new Object[0];
  }
}
