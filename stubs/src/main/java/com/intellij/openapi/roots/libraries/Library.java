// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A library: named roots of files.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

public interface Library {
  String getName();

  VirtualFile[] getFiles(OrderRootType rootType);
}
