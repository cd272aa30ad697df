// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.projectImport;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import javax.swing.Icon;

public abstract class ProjectOpenProcessor {
  public abstract String getName();

  public abstract Icon getIcon();

  public abstract boolean canOpenProject(VirtualFile file);

  public abstract Project doOpenProject(VirtualFile virtualFile, Project projectToClose, boolean forceOpenInNewFrame);

  public boolean isStrongProjectInfoHolder() {
    return false;
  }

  public void refreshProjectFiles(File basedir) {
  }
}
