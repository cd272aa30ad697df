// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.navigation;

import com.intellij.openapi.vcs.FileStatus;

public class NavigationItemFileStatus {
  public static FileStatus get(NavigationItem item) {
    return item instanceof com.intellij.ide.util.treeView.AbstractTreeNode ? ((com.intellij.ide.util.treeView.AbstractTreeNode)item).getFileStatus() : FileStatus.NOT_CHANGED;
  }
}
