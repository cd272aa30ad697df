// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

public interface Lookup {
  boolean isCompletion();

  PsiElement getPsiElement();

  LookupElement getCurrentItem();

  String itemPattern(LookupElement element);
}
