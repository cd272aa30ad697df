// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.file.impl.FileManager;

public abstract class PsiManagerEx extends PsiManager {
  protected PsiManagerEx(Project project) {
    super(project);
  }

  public FileManager getFileManager() {
    return new FileManager() {
      // Delegates to findFile; the platform's getCachedPsiFile gives only a file already cached.
      public PsiFile getCachedPsiFile(VirtualFile file) {
        return findFile(file);
      }
    };
  }
}
