// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Fills a Swing tree model from a tree structure, one level below each expanded node.
package com.intellij.ide.util.treeView;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class AbstractTreeBuilder {
  private final DefaultTreeModel myModel;
  private final AbstractTreeStructure myStructure;

  public AbstractTreeBuilder(JTree tree, DefaultTreeModel model, AbstractTreeStructure structure) {
    myModel = model;
    myStructure = structure;
    queueUpdate();
  }

  /**
   * Rebuilds at once, unlike the platform's queued update.
   */
  public void queueUpdate() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(myStructure.getRootElement());
    for (Object each : myStructure.getChildElements(root.getUserObject())) root.add(new DefaultMutableTreeNode(each));
    myModel.setRoot(root);
  }
}
