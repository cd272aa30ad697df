// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileIndexFacade {
  protected final Project myProject;

  protected FileIndexFacade(Project project) {
    myProject = project;
  }

  public abstract boolean isInContent(VirtualFile file);

  public abstract boolean isInSource(VirtualFile file);

  public abstract boolean isInSourceContent(VirtualFile file);

  public abstract boolean isInLibraryClasses(VirtualFile file);

  public abstract boolean isInLibrarySource(VirtualFile file);

  public abstract boolean isExcludedFile(VirtualFile file);

  public abstract Module getModuleForFile(VirtualFile file);

  public abstract boolean isValidAncestor(VirtualFile baseDir, VirtualFile child);
}
