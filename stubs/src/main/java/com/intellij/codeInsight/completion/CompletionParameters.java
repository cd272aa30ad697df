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
    myPosition = position;
  }

  public PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  public int getOffset() {
    return myOffset;
  }

  /** How many times completion was asked for here: 0 when it popped up by itself. */
  public int getInvocationCount() {
    // Always 1 in this stub, unlike the platform, which counts the calls and gives 0 for
    // autopopup.
    return 1;
  }

  private PsiElement myPosition;

  /** The leaf completion runs at: the leaf at the offset in the file's copy holding the dummy identifier there. */
  public PsiElement getPosition() {
    return myPosition;
  }

  /** The leaf of the original file where the position starts. */
  public PsiElement getOriginalPosition() {
    return myPosition == null ? null : myOriginalFile.findElementAt(myPosition.getTextRange().getStartOffset());
  }

  public CompletionType getCompletionType() {
    return CompletionType.BASIC;
  }
}
