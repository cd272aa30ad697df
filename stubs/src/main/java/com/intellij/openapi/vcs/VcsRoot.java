// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;

public class VcsRoot {
  private final AbstractVcs myVcs;
  private final VirtualFile myPath;

  public VcsRoot(AbstractVcs vcs, VirtualFile path) {
    myVcs = vcs;
    myPath = path;
  }

  public AbstractVcs getVcs() {
    return myVcs;
  }

  public VirtualFile getPath() {
    return myPath;
  }
}
