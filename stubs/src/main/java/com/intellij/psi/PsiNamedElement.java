// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

public interface PsiNamedElement extends PsiElement {
  String getName();

  PsiElement setName(String name) throws IncorrectOperationException;
}
