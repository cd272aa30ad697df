// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;

public class VcsRoot {
  public VcsRoot(AbstractVcs vcs, VirtualFile path) {
  }
}
