package com.jetbrains.cidr.project;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import org.jetbrains.annotations.NotNull;

/**
 * The headers of the SDKs, frameworks and header search paths the Xcode projects use.
 */
public class OCLibrariesScope extends GlobalSearchScope {
  @NotNull private final Project myProject;

  public OCLibrariesScope(@NotNull Project project) {
    myProject = project;
  }

  private XcodeMetaData metaData() {
    return XcodeMetaData.getInstance(myProject);
  }

  @Override
  public boolean contains(VirtualFile file) {
    // The project's Xcode metadata decides membership; the scope keeps no file set of its own.
    return metaData().isInLibraries(file);
  }
}
