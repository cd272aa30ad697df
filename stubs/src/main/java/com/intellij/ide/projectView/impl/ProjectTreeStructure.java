// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

public abstract class ProjectTreeStructure extends ProjectAbstractTreeStructureBase {
  private AbstractTreeNode myRoot;

  /**
   * The id is ignored here; the platform reads view settings by it.
   */
  public ProjectTreeStructure(Project project, String id) {
    super(project);
  }

  protected abstract AbstractTreeNode createRoot(Project project, ViewSettings settings);

  public Object getRootElement() {
    if (myRoot == null) myRoot = createRoot(myProject, ViewSettings.DEFAULT);
    return myRoot;
  }
}
