// Stand-in for the IDE platform's class of this name: only the members this project calls.
// One run of the local inspections over a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiFile;

public class LocalInspectionToolSession {
  private final PsiFile myFile;

  public LocalInspectionToolSession(PsiFile file) {
    myFile = file;
  }
}
