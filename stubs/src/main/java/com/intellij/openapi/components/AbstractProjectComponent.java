// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.components;

public abstract class AbstractProjectComponent {

  protected final com.intellij.openapi.project.Project myProject;

  protected AbstractProjectComponent(com.intellij.openapi.project.Project project) {
    myProject = project;
  }

  public void initComponent() {
  }

  public void disposeComponent() {
  }

  public void projectOpened() {
  }

  public void projectClosed() {
  }
}
