// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.project;

public abstract class ProjectManager {
  public static ProjectManager getInstance() {
    return com.intellij.openapi.project.ex.ProjectManagerEx.getInstanceEx();
  }

  public abstract Project[] getOpenProjects();

  public abstract Project getDefaultProject();
}
