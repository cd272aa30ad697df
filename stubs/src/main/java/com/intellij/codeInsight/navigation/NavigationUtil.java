// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.navigation;

import com.intellij.psi.PsiElement;

public class NavigationUtil {
  public static boolean activateFileWithPsiElement(PsiElement element) {
    return false;
  }
}
