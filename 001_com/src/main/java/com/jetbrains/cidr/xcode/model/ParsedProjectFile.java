/*
 * Wraps a backing virtual file together with a way to suppress saving it. A workspace wraps its
 * data file and its doNotSave does nothing, while a project wraps its project file and forwards
 * doNotSave to it. Both factories return null for null input, and the workspace one also returns
 * null when there is no data file.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ParsedProjectFile {
  @NotNull
  private final VirtualFile myFile;

  @Nullable
  public static ParsedProjectFile create(@Nullable XCWorkspaceFile workspaceFile) {
    VirtualFile file = workspaceFile == null ? null : workspaceFile.getWorkspaceDataFile();
    return file == null ? null : new ParsedProjectFile(file) {
      @Override
      public void doNotSave() {
      }
    };
  }

  @Nullable
  public static ParsedProjectFile create(@Nullable final PBXProjectFile projectFile) {
    return projectFile == null ? null : new ParsedProjectFile(projectFile.getPBXProjFile()) {
      @Override
      public void doNotSave() {
        projectFile.doNotSave();
      }
    };
  }

  protected ParsedProjectFile(@NotNull VirtualFile file) {
    myFile = file;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  public abstract void doNotSave();
}
