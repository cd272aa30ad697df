// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

public abstract class FileIndexFacade {
  protected final Project myProject;

  protected FileIndexFacade(Project project) {
    myProject = project;
  }
}
