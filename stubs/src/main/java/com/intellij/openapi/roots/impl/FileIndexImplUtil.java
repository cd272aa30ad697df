// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileFilter;

public class FileIndexImplUtil {
  /** Gives the iterator the root and every file under it the filter accepts, going into accepted folders; false when it stopped. */
  public static boolean iterateRecursively(VirtualFile root, VirtualFileFilter filter, ContentIterator iterator) {
    if (!filter.accept(root)) return true;
    if (!iterator.processFile(root)) return false;
    if (root.isDirectory()) {
      for (VirtualFile child : root.getChildren()) {
        if (!iterateRecursively(child, filter, iterator)) return false;
      }
    }
    return true;
  }
}
