// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ContentIterator {
  boolean processFile(VirtualFile fileOrDir);
}
