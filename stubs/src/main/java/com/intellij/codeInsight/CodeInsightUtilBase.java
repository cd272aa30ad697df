// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;

public class CodeInsightUtilBase {
  /** Files here are always writable. */
  public static boolean prepareFileForWrite(PsiElement file) {
    return file != null && file.isValid();
  }
}
