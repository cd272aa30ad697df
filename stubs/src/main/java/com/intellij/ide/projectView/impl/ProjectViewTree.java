// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.projectView.impl;

import com.intellij.openapi.project.Project;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ProjectViewTree extends JTree {
  public ProjectViewTree(Project project, DefaultTreeModel model) {
    super(model);
  }

  public DefaultMutableTreeNode getSelectedNode() {
    TreePath path = getSelectionPath();
    return path == null ? null : (DefaultMutableTreeNode)path.getLastPathComponent();
  }
}
