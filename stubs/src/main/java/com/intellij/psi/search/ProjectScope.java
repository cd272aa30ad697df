// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The scopes come from the project's ProjectScopeBuilder service.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public class ProjectScope {
  public static GlobalSearchScope getProjectScope(final Project project) {
    return ProjectScopeBuilder.getInstance(project).buildProjectScope();
  }

  public static GlobalSearchScope getAllScope(final Project project) {
    return ProjectScopeBuilder.getInstance(project).buildAllScope();
  }
}
