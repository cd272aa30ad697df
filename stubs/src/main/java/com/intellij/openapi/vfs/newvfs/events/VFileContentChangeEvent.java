// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileContentChangeEvent extends VFileEvent {
  private final VirtualFile myFile;

  public VFileContentChangeEvent(VirtualFile file, boolean isFromRefresh) {
    super(isFromRefresh);
    myFile = file;
  }

  public VirtualFile getFile() {
    return myFile;
  }
}
