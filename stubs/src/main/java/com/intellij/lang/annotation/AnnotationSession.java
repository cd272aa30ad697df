// Stand-in for the IDE platform's class of this name: only the members this project calls.
// One pass of the annotators over a file.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiFile;

public class AnnotationSession {
  private final PsiFile myFile;

  public AnnotationSession(PsiFile file) {
    myFile = file;
  }

  public PsiFile getFile() {
    return myFile;
  }
}
