// Stand-in for the IDE platform's interface of this name: only the members this project calls.
// A pointer to an element that gives null once the element is no longer in its file.
package com.intellij.psi;

public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();
}
