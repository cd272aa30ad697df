// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A project tree: each node's children, as the tree structure providers of the plug-in descriptor
// (<treeStructureProvider>) modify them.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.project.Project;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ProjectAbstractTreeStructureBase extends AbstractTreeStructure {
  protected final Project myProject;
  private List<TreeStructureProvider> myProviders;

  protected ProjectAbstractTreeStructureBase(Project project) {
    myProject = project;
  }

  public List<TreeStructureProvider> getProviders() {
    if (myProviders == null) {
      myProviders = new ArrayList<TreeStructureProvider>();
      for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.treeStructureProvider")) {
        myProviders.add((TreeStructureProvider)PluginDescriptor.instantiate(each.getAttribute("implementation")));
      }
    }
    return myProviders;
  }

  public Object[] getChildElements(Object element) {
    AbstractTreeNode node = (AbstractTreeNode)element;
    Collection<AbstractTreeNode> children = new ArrayList<AbstractTreeNode>(node.getChildren());
    for (TreeStructureProvider each : getProviders()) {
      children = each.modify(node, children, ViewSettings.DEFAULT);
    }
    for (AbstractTreeNode child : children) child.setParent(node);
    return children.toArray();
  }
}
