// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.FileIndexFacade;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectFileIndexFacade extends FileIndexFacade {
  // The project's content is its folder; there are no libraries, exclusions or modules.
  public ProjectFileIndexFacade(Project project, ProjectRootManager rootManager, DirectoryIndex directoryIndex) {
    super(project);
  }

  public boolean isInContent(VirtualFile file) {
    return myProject.getBaseDir() != null && VfsUtilCore.isAncestor(myProject.getBaseDir(), file, false);
  }

  public boolean isInSource(VirtualFile file) {
    return isInContent(file);
  }

  public boolean isInSourceContent(VirtualFile file) {
    return isInContent(file);
  }

  public boolean isInLibraryClasses(VirtualFile file) {
    return false;
  }

  public boolean isInLibrarySource(VirtualFile file) {
    return false;
  }

  public boolean isExcludedFile(VirtualFile file) {
    return false;
  }

  public Module getModuleForFile(VirtualFile file) {
    return null;
  }

  public boolean isValidAncestor(VirtualFile baseDir, VirtualFile child) {
    return VfsUtilCore.isAncestor(baseDir, child, false);
  }
}
