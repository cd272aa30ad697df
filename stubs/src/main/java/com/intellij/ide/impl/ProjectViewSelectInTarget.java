// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.openapi.project.Project;

public abstract class ProjectViewSelectInTarget implements SelectInTarget {
  protected ProjectViewSelectInTarget(Project project) {
  }
}
