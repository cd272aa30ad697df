// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ModuleRootManager {
  public static ModuleRootManager getInstance(Module module) {
    throw new UnsupportedOperationException("The launcher's projects have no modules");
  }

  public abstract Module getModule();

  public abstract VirtualFile[] getContentRoots();

  public abstract VirtualFile[] getExcludeRoots();

  public abstract ModifiableRootModel getModifiableModel();
}
