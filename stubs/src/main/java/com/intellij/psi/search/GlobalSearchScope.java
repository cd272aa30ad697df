// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class GlobalSearchScope extends SearchScope {
  public static GlobalSearchScope projectScope(final Project project) {
    final GlobalSearchScope files = ProjectScope.getProjectScope(project);
    return new GlobalSearchScope() {
      public boolean contains(VirtualFile file) {
        return files.contains(file);
      }

      public Project getProject() {
        return project;
      }
    };
  }

  /** The project of a project scope, else null. */
  public Project getProject() {
    return null;
  }

  public abstract boolean contains(VirtualFile file);

  /** The files of this scope and of the other one. */
  public GlobalSearchScope uniteWith(final GlobalSearchScope other) {
    final GlobalSearchScope self = this;
    return new GlobalSearchScope() {
      public boolean contains(VirtualFile file) {
        return self.contains(file) || other.contains(file);
      }

      public Project getProject() {
        return self.getProject() != null ? self.getProject() : other.getProject();
      }
    };
  }

  public int compare(VirtualFile file1, VirtualFile file2) {
    return 0;
  }

  public boolean isSearchInModuleContent(com.intellij.openapi.module.Module module) {
    return true;
  }

  public boolean isSearchInLibraries() {
    // False for every scope here, even the all scope, which in the platform also searches
    // libraries.
    return false;
  }

  public boolean accept(VirtualFile file) {
    return contains(file);
  }

  /** The one file. */
  public static GlobalSearchScope fileScope(final com.intellij.psi.PsiFile file) {
    return new GlobalSearchScope() {
      public boolean contains(VirtualFile each) {
        return each != null && each.equals(file.getVirtualFile());
      }

      public Project getProject() {
        return file.getProject();
      }
    };
  }
}
