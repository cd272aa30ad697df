// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiFile;

public class CompletionContext {
  public final PsiFile file;

  public CompletionContext(PsiFile file, int startOffset) {
    this.file = file;
  }
}
