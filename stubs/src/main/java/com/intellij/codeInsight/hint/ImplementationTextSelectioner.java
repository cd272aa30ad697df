// Stand-in for the IDE platform's interface of this name: only the members this project calls.
// Which text of a definition the quick definition view shows (extension "lang.implementationTextSelectioner").
package com.intellij.codeInsight.hint;

import com.intellij.psi.PsiElement;

public interface ImplementationTextSelectioner {
  int getTextStartOffset(PsiElement element);

  int getTextEndOffset(PsiElement element);
}
