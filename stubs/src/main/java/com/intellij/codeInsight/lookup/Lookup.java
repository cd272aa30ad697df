// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

public interface Lookup {
  /** The completion character of Enter. */
  char NORMAL_SELECT_CHAR = '\n';

  boolean isCompletion();

  PsiElement getPsiElement();

  LookupElement getCurrentItem();

  String itemPattern(LookupElement element);
}
