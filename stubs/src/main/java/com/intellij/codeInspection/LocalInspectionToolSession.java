// Stand-in for the IDE platform's class of this name: only the members this project calls.
// One run of the local inspections over a range of a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiFile;

public class LocalInspectionToolSession {
  private final PsiFile myFile;
  private final int myStartOffset;
  private final int myEndOffset;

  public LocalInspectionToolSession(PsiFile file, int startOffset, int endOffset) {
    myFile = file;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }
}
