// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PlatformPatterns {
  public static <T extends PsiElement> PsiElementPattern.Capture<T> psiElement(Class<T> aClass) {
    return new PsiElementPattern.Capture<T>(aClass);
  }
}
