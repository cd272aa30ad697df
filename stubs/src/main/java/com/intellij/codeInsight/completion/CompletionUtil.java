// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

public class CompletionUtil {
  /** The element of the real file that a completion copy was made from (the element itself in a real file). */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getOriginalElement(T element) {
    return com.intellij.psi.util.PsiUtilBase.getOriginalElement(element, (Class<T>)element.getClass());
  }
}
