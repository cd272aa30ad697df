// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.project.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;

import java.util.ArrayList;
import java.util.List;

public class ProjectManagerEx extends ProjectManager {
  // The projects the launcher has open.
  private static final ProjectManagerEx ourInstance = new ProjectManagerEx();
  private final List<Project> myOpenProjects = new ArrayList<Project>();

  public static ProjectManagerEx getInstanceEx() {
    return ourInstance;
  }

  public synchronized Project[] getOpenProjects() {
    return myOpenProjects.toArray(new Project[myOpenProjects.size()]);
  }

  public synchronized void openProject(Project project) {
    myOpenProjects.add(project);
  }

  /**
   * Only removes it from the open list; the platform also disposes it.
   */
  public synchronized boolean closeAndDispose(Project project) {
    return myOpenProjects.remove(project);
  }

  private final Project myDefaultProject = new ProjectImpl("Default", null);

  public Project getDefaultProject() {
    return myDefaultProject;
  }
}
