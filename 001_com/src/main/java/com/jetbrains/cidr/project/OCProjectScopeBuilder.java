/*
 * Supplies the search scopes for this project. Outside unit-test mode, the all, project and
 * library scopes are replaced by the OC-specific scope classes, each built from the project; under
 * unit tests the platform builder's scopes are used instead.
 */
package com.jetbrains.cidr.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScopeBuilderImpl;

public class OCProjectScopeBuilder extends ProjectScopeBuilderImpl {
  public OCProjectScopeBuilder(final Project project) {
    super(project);
  }

  @Override
  public GlobalSearchScope buildAllScope() {
    // Under unit tests the all-scope falls back to the platform's project scope, not to the
    // platform all-scope.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return super.buildProjectScope();
    }
    return new OCProjectAndLibrariesScope(myProject);
  }

  @Override
  public GlobalSearchScope buildProjectScope() {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return super.buildProjectScope();
    }
    return new OCProjectFilesSearchScope(myProject);
  }

  @Override
  public GlobalSearchScope buildLibrariesScope() {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return super.buildLibrariesScope();
    }
    return new OCLibrariesScope(myProject);
  }
}
