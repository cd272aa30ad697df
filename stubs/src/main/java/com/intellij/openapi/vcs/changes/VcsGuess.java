// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vfs.VirtualFile;

public class VcsGuess {
  private final Project myProject;

  public VcsGuess(Project project) {
    myProject = project;
  }

  public AbstractVcs getVcsForDirty(VirtualFile file) {
    return ProjectLevelVcsManager.getInstance(myProject).getVcsFor(file);
  }
}
