// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Finds the roots of one type among the files the user chose.
package com.intellij.openapi.roots.libraries.ui;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public abstract class RootDetector {
  private final OrderRootType myRootType;

  /**
   * Drops jarDirectory and the presentable name.
   */
  protected RootDetector(OrderRootType rootType, boolean jarDirectory, String presentableRootTypeName) {
    myRootType = rootType;
  }

  public OrderRootType getRootType() {
    return myRootType;
  }

  public abstract Collection<VirtualFile> detectRoots(VirtualFile rootCandidate, ProgressIndicator progressIndicator);
}
