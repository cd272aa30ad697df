// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight;

import com.intellij.psi.PsiFile;

public class CodeInsightUtilBase {
  /** True when the file may be changed: its file on disk, if any, is writable. */
  public static boolean prepareFileForWrite(PsiFile file) {
    // Unlike the platform's, this never asks to make a read-only file writable.
    return file.getVirtualFile() == null || new java.io.File(file.getVirtualFile().getPath()).canWrite();
  }
}
