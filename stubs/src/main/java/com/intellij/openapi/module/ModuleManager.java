// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public class ModuleManager {
  private static final Module[] NO_MODULES = new Module[0];
  private static final ModuleManager ourInstance = new ModuleManager();

  public static ModuleManager getInstance(Project project) {
    return ourInstance;
  }

  // The launcher's projects are plain folders and have no modules.
  public Module[] getModules() {
    return NO_MODULES;
  }
}
