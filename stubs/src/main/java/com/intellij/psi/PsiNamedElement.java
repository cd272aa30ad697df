// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
  String getName();

  /** Gives the element the new name; an element that can't be renamed refuses. */
  default PsiElement setName(String name) throws com.intellij.util.IncorrectOperationException {
    throw new com.intellij.util.IncorrectOperationException("Cannot rename " + getName());
  }
}
