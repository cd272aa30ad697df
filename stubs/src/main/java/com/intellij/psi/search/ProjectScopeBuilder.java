// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The project's scopes, made by its ProjectScopeBuilder service (<projectService>).
package com.intellij.psi.search;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

public abstract class ProjectScopeBuilder {
  public static ProjectScopeBuilder getInstance(Project project) {
    return ServiceManager.getService(project, ProjectScopeBuilder.class);
  }

  public abstract GlobalSearchScope buildLibrariesScope();

  public abstract GlobalSearchScope buildAllScope();

  public abstract GlobalSearchScope buildProjectScope();
}
