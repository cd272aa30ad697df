// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.projectImport;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public abstract class ProjectOpenProcessor {
  public abstract boolean canOpenProject(VirtualFile file);

  public abstract Project doOpenProject(VirtualFile virtualFile, Project projectToClose, boolean forceOpenInNewFrame);

  public void refreshProjectFiles(File basedir) {
  }
}
