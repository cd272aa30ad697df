// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public interface Module {
  Project getProject();

  boolean isLoaded();
}
