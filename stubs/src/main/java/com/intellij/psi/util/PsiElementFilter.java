// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

public interface PsiElementFilter {
  boolean isAccepted(PsiElement element);
}
