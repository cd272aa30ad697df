// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.project.ex;

import com.intellij.openapi.components.impl.stores.IProjectStore;
import com.intellij.openapi.project.Project;

public interface ProjectEx extends Project {
  IProjectStore getStateStore();

  void setProjectName(String name);
}
