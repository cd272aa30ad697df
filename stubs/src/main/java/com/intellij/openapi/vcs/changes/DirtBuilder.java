// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.VcsRoot;

import java.util.ArrayList;
import java.util.List;

public class DirtBuilder {
  private final List<VcsRoot> myDirtyDirs = new ArrayList<VcsRoot>();

  public void addDirtyDirRecursively(VcsRoot root) {
    myDirtyDirs.add(root);
  }
}
