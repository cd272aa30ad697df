// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public class ProjectScopeBuilderImpl {
  protected final Project myProject;

  public ProjectScopeBuilderImpl(Project project) {
    myProject = project;
  }

  public GlobalSearchScope buildAllScope() {
    return buildProjectScope();
  }

  public GlobalSearchScope buildProjectScope() {
    return ProjectScope.getProjectScope(myProject);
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
