// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileStatusManager {
  private static final FileStatusManager ourInstance = new FileStatusManager();

  public static FileStatusManager getInstance(Project project) {
    return ourInstance;
  }

  // No version control here: every file is unchanged.
  public FileStatus getStatus(VirtualFile file) {
    return FileStatus.NOT_CHANGED;
  }
}
