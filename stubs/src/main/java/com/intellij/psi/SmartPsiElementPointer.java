// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

/** A pointer to an element that survives changes of the tree around it. */
public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();
}
