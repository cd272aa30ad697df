package com.jetbrains.objc;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

/**
 * The scopes the Objective-C searches run in: the project's own files, or every file its symbols
 * come from (the project, the SDK headers and the frameworks).
 */
public class OCSearchScope {
  private OCSearchScope() {
  }

  public static GlobalSearchScope projectScope(Project project) {
    return GlobalSearchScope.projectScope(project);
  }

  public static GlobalSearchScope allScope(final Project project) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        // Every non-null file is in this scope, not only those under project or library roots.
        return file != null;
      }

      @Override
      public Project getProject() {
        return project;
      }

      @Override
      public boolean isSearchInLibraries() {
        // True lets the searches take in library files too, such as SDK headers.
        return true;
      }
    };
  }
}
