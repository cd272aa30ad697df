// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileDeleteEvent extends VFileEvent {
  private final VirtualFile myFile;

  public VFileDeleteEvent(VirtualFile file, boolean isFromRefresh) {
    super(isFromRefresh);
    myFile = file;
  }

  public VirtualFile getFile() {
    return myFile;
  }
}
