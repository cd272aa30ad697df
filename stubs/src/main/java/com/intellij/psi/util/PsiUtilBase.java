// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public class PsiUtilBase {
  public static PsiElement[] toPsiElementArray(Collection<? extends PsiElement> collection) {
    return collection.toArray(PsiElement.EMPTY_ARRAY);
  }
}
