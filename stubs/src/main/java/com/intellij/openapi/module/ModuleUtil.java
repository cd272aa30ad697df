// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The stand-in project has no modules of its own: no file belongs to one.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleUtil {
  public static Module findModuleForFile(VirtualFile file, Project project) {
    return null;
  }

  public static Module findModuleForPsiElement(com.intellij.psi.PsiElement element) {
    return null;
  }
}
