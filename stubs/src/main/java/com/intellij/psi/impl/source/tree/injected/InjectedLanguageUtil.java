// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class InjectedLanguageUtil {
  public static PsiFile getTopLevelFile(PsiElement element) {
    return element.getContainingFile();
  }

  /** The pieces of host text an injected file is made of; this host injects no language, so none. */
  public static java.util.List<com.intellij.psi.PsiLanguageInjectionHost.Shred> getShreds(com.intellij.psi.FileViewProvider provider) {
    return java.util.Collections.emptyList();
  }
}
