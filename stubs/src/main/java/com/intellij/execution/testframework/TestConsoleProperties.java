// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.testframework;

import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;

public abstract class TestConsoleProperties {
  private final Project myProject;

  /**
   * The executor is dropped; the platform's properties keep it.
   */
  protected TestConsoleProperties(Project project, Executor executor) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }
}
