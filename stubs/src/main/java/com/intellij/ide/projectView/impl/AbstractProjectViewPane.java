// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A pane of the project view: a tree over a tree structure, and the data of its selection.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * No tree exists until select is called: selection queries give null or empty before then, and
 * select swaps in a new tree holding only that path's nodes. getData answers only the navigatable
 * array. The platform's pane keeps one tree of the whole project and answers many more data keys.
 */
public abstract class AbstractProjectViewPane implements DataProvider {
  protected final Project myProject;
  protected JTree myTree;
  protected AbstractTreeBuilder myTreeBuilder;
  private ProjectAbstractTreeStructureBase myTreeStructure;

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  public abstract String getTitle();

  public abstract Icon getIcon();

  public abstract String getId();

  public abstract int getWeight();

  public abstract SelectInTarget createSelectInTarget();

  protected abstract ProjectAbstractTreeStructureBase createStructure();

  public ProjectAbstractTreeStructureBase getTreeStructure() {
    if (myTreeStructure == null) myTreeStructure = createStructure();
    return myTreeStructure;
  }

  public AbstractTreeBuilder getTreeBuilder() {
    return myTreeBuilder;
  }

  /** The selected nodes, as what Jump to Source navigates to. */
  public Object getData(String dataId) {
    if (!PlatformDataKeys.NAVIGATABLE_ARRAY.is(dataId) || getSelectionPaths() == null) return null;
    List<Navigatable> result = new ArrayList<Navigatable>();
    for (TreePath each : getSelectionPaths()) {
      Object node = ((DefaultMutableTreeNode)each.getLastPathComponent()).getUserObject();
      if (node instanceof Navigatable) result.add((Navigatable)node);
    }
    return result.isEmpty() ? null : result.toArray(new Navigatable[0]);
  }

  public TreePath[] getSelectionPaths() {
    return myTree == null ? null : myTree.getSelectionPaths();
  }

  public DefaultMutableTreeNode getSelectedNode() {
    TreePath path = myTree == null ? null : myTree.getSelectionPath();
    return path == null ? null : (DefaultMutableTreeNode)path.getLastPathComponent();
  }

  public Object getElementFromTreeNode(Object treeNode) {
    Object userObject = treeNode instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)treeNode).getUserObject() : treeNode;
    return userObject instanceof AbstractTreeNode ? ((AbstractTreeNode)userObject).getValue() : userObject;
  }

  public Object[] getSelectedElements() {
    TreePath[] paths = getSelectionPaths();
    List<Object> result = new ArrayList<Object>();
    if (paths != null) {
      for (TreePath each : paths) result.add(getElementFromTreeNode(each.getLastPathComponent()));
    }
    return result.toArray();
  }

  public Object getSelectedElement() {
    Object[] elements = getSelectedElements();
    return elements.length == 1 ? elements[0] : null;
  }

  /** Selects the node at the end of the path of tree nodes (the root first), as a click in the pane does. */
  public void select(List<AbstractTreeNode> path) {
    DefaultMutableTreeNode parent = null;
    TreePath treePath = null;
    for (AbstractTreeNode each : path) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(each);
      if (parent != null) parent.add(node);
      treePath = treePath == null ? new TreePath(node) : treePath.pathByAddingChild(node);
      parent = node;
    }
    myTree = new JTree(treePath == null ? null : (DefaultMutableTreeNode)treePath.getPathComponent(0));
    if (treePath != null) myTree.setSelectionPath(treePath);
  }
}
