// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Iterator;
import java.util.List;

public class FilterDescendantVirtualFiles {
  // Drops each file that lies under another one of the list.
  public static void filter(List<VirtualFile> files) {
    for (Iterator<VirtualFile> it = files.iterator(); it.hasNext(); ) {
      VirtualFile file = it.next();
      for (VirtualFile other : files) {
        if (other != file && VfsUtilCore.isAncestor(other, file, true)) {
          it.remove();
          break;
        }
      }
    }
  }
}
