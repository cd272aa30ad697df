/*
 * Limits a search to files that the Xcode metadata counts as project files or as library files,
 * asking the metadata anew on each contains call.
 */
package com.jetbrains.cidr.project;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import org.jetbrains.annotations.NotNull;

/**
 * The files of the Xcode projects and their libraries.
 */
public class OCProjectAndLibrariesScope extends GlobalSearchScope {
  @NotNull private final Project myProject;

  public OCProjectAndLibrariesScope(@NotNull Project project) {
    myProject = project;
  }

  private XcodeMetaData metaData() {
    return XcodeMetaData.getInstance(myProject);
  }

  @Override
  public boolean contains(VirtualFile file) {
    // The project test runs first; the library test runs only for files outside the project.
    return metaData().isInProject(file) || metaData().isInLibraries(file);
  }
}
