// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class NewVirtualFile extends VirtualFile {
  public abstract Iterable<VirtualFile> getCachedChildren();
}
