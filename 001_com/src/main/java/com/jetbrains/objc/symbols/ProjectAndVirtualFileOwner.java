package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Something stored without its project and file (they are transient); init restores them after it
 * is read back.
 */
public interface ProjectAndVirtualFileOwner {
  /**
   * Call after reading back, before anything uses the project or file.
   */
  void init(Project project, VirtualFile file);
}
