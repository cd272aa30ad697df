// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class InjectedLanguageUtil {
  public static PsiFile getTopLevelFile(PsiElement element) {
    return element.getContainingFile();
  }
}
