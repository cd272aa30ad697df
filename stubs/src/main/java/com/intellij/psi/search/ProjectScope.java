// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectScope {
  // The files under the project's folder.
  public static GlobalSearchScope getProjectScope(final Project project) {
    return new GlobalSearchScope() {
      public boolean contains(VirtualFile file) {
        return project.getBaseDir() != null && VfsUtilCore.isAncestor(project.getBaseDir(), file, false);
      }
    };
  }

  // Everything: the project's files and the libraries.
  public static GlobalSearchScope getAllScope(final Project project) {
    return new GlobalSearchScope() {
      public boolean contains(VirtualFile file) {
        return true;
      }
    };
  }
}
