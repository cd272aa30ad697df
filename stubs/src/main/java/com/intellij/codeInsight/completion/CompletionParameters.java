// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CompletionParameters {
  private final PsiFile myOriginalFile;
  private final int myOffset;

  public CompletionParameters(PsiElement position, PsiFile originalFile, int offset) {
    myOriginalFile = originalFile;
    myOffset = offset;
  }

  public PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  public int getOffset() {
    return myOffset;
  }

  /** How many times completion was asked for here: 0 when it popped up by itself. */
  public int getInvocationCount() {
    return 1;
  }
}
