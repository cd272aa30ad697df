// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public interface XSourcePosition {
  /** Zero-based. */
  int getLine();

  int getOffset();

  VirtualFile getFile();
}
