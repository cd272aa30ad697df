// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.file.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public interface FileManager {
  /**
   * The PSI file made for the file so far, without making one.
   */
  PsiFile getCachedPsiFile(VirtualFile file);
}
