// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;

public class ProjectRootManagerEx extends ProjectRootManager {
  private static final ProjectRootManagerEx ourInstance = new ProjectRootManagerEx();

  public static ProjectRootManagerEx getInstanceEx(Project project) {
    return ourInstance;
  }

  /**
   * Only runs it; no roots-changed events fire, unlike the platform.
   */
  public void makeRootsChange(Runnable runnable, boolean fileTypes, boolean fireEvents) {
    runnable.run();
  }
}
