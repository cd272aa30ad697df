// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
  private final boolean myIsFromRefresh;

  protected VFileEvent(boolean isFromRefresh) {
    myIsFromRefresh = isFromRefresh;
  }

  public boolean isFromRefresh() {
    return myIsFromRefresh;
  }

  public abstract VirtualFile getFile();

  public String getPath() {
    return getFile().getPath();
  }
}
