// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;

public class ReadonlyStatusHandler {
  public static boolean ensureFilesWritable(Project project, VirtualFile... files) {
    for (VirtualFile each : files) {
      if (!new java.io.File(each.getPath()).canWrite()) return false;
    }
    return true;
  }

  public static ReadonlyStatusHandler getInstance(Project project) {
    return new ReadonlyStatusHandler();
  }

  /**
   * Files that are not writable stay read-only; the status names them.
   */
  public OperationStatus ensureFilesWritable(java.util.Collection<VirtualFile> files) {
    java.util.List<VirtualFile> readonly = new java.util.ArrayList<VirtualFile>();
    for (VirtualFile each : files) {
      if (!new java.io.File(each.getPath()).canWrite()) readonly.add(each);
    }
    return new OperationStatus(readonly.toArray(new VirtualFile[readonly.size()]));
  }

  public static class OperationStatus {
    private final VirtualFile[] myReadonlyFiles;

    public OperationStatus(VirtualFile[] readonlyFiles) {
      myReadonlyFiles = readonlyFiles;
    }

    public VirtualFile[] getReadonlyFiles() {
      return myReadonlyFiles;
    }
  }
}
