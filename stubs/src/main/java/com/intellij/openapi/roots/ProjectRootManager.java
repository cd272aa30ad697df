// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

public abstract class ProjectRootManager {
  public static ProjectRootManager getInstance(Project project) {
    return com.intellij.openapi.roots.ex.ProjectRootManagerEx.getInstanceEx(project);
  }

  // The index of a project without modules: only the files the file type manager ignores are ignored.
  public ProjectFileIndex getFileIndex() {
    return file -> com.intellij.openapi.fileTypes.FileTypeManager.getInstance().isFileIgnored(file);
  }
}
