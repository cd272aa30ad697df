// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Reparsing drops the PSI made for the files, so the next request reads them again.
package com.intellij.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.util.Collection;

public class FileContentUtil {
  /**
   * includeOpenFiles is ignored here, unlike the platform, which also adds files open in editors.
   */
  public static void reparseFiles(Project project, Collection<VirtualFile> files, boolean includeOpenFiles) {
    PsiManager manager = PsiManager.getInstance(project);
    for (VirtualFile file : files) {
      manager.dropPsi(file);
    }
  }
}
