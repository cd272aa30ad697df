// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.navigation;

import com.intellij.psi.PsiElement;

public abstract class GotoTargetHandler {
  /** The element navigated from and the targets found for it. */
  public static class GotoData {
    public final PsiElement source;
    public final PsiElement[] targets;

    public GotoData(PsiElement source, PsiElement[] targets) {
      this.source = source;
      this.targets = targets;
    }
  }
}
