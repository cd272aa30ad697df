// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

public interface PsiNameIdentifierOwner extends PsiNamedElement {
  PsiElement getNameIdentifier();
}
