// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Which text of a definition the quick definition view shows: the element's own range
// (extension "lang.implementationTextSelectioner").
package com.intellij.codeInsight.hint;

import com.intellij.psi.PsiElement;

public class DefaultImplementationTextSelectioner implements ImplementationTextSelectioner {
  public int getTextStartOffset(PsiElement element) {
    return element.getTextRange().getStartOffset();
  }

  public int getTextEndOffset(PsiElement element) {
    return element.getTextRange().getEndOffset();
  }
}
