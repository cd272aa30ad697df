// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public class PsiUtilBase {
  public static PsiElement[] toPsiElementArray(Collection<? extends PsiElement> collection) {
    return collection.toArray(PsiElement.EMPTY_ARRAY);
  }

  /** The element of the same class at the same place in the file the copy was made from. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getOriginalElement(T element, Class<? extends T> aClass) {
    com.intellij.psi.PsiFile file = element.getContainingFile();
    if (file == null || file.getOriginalFile() == file) return element;
    com.intellij.psi.PsiElement e = file.getOriginalFile().findElementAt(element.getTextRange().getStartOffset());
    while (e != null && !(aClass.isInstance(e) && e.getTextRange().equals(element.getTextRange()))) e = e.getParent();
    return (T)e;
  }
}
