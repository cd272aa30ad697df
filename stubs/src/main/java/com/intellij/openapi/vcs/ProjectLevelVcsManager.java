// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ProjectLevelVcsManager {
  private static final ProjectLevelVcsManager ourInstance = new ProjectLevelVcsManager() {
    public AbstractVcs getVcsFor(VirtualFile file) {
      return null;
    }
  };

  // No version control systems are registered with the stand-in platform.
  public static ProjectLevelVcsManager getInstance(Project project) {
    return ourInstance;
  }

  public abstract AbstractVcs getVcsFor(VirtualFile file);
}
