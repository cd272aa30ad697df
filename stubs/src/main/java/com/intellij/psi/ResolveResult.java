// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

public interface ResolveResult {
  ResolveResult[] EMPTY_ARRAY = new ResolveResult[0];

  PsiElement getElement();

  boolean isValidResult();

}
