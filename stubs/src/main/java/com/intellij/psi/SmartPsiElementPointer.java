// Stand-in for the IDE platform's interface of this name: only the members this project calls.
package com.intellij.psi;

public interface SmartPsiElementPointer<E extends PsiElement> {
  /** The element, or null once it is no longer in its tree. */
  E getElement();
}
