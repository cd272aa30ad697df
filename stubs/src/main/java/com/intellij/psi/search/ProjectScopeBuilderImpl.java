// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectScopeBuilderImpl extends ProjectScopeBuilder {
  protected final Project myProject;

  public ProjectScopeBuilderImpl(Project project) {
    myProject = project;
  }

  // Everything: the project's files and the libraries.
  public GlobalSearchScope buildAllScope() {
    return new GlobalSearchScope() {
      public boolean contains(VirtualFile file) {
        // Any file at all, unlike the platform's project-and-libraries scope.
        return true;
      }
    };
  }

  // The files under the project's folder.
  public GlobalSearchScope buildProjectScope() {
    return new GlobalSearchScope() {
      public boolean contains(VirtualFile file) {
        return myProject.getBaseDir() != null && VfsUtilCore.isAncestor(myProject.getBaseDir(), file, false);
      }
    };
  }

  // The launcher's projects have no library roots.
  public GlobalSearchScope buildLibrariesScope() {
    return new GlobalSearchScope() {
      public boolean contains(com.intellij.openapi.vfs.VirtualFile file) {
        return false;
      }
    };
  }
}
