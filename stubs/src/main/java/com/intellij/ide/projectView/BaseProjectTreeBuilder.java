// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class BaseProjectTreeBuilder extends AbstractTreeBuilder {
  public BaseProjectTreeBuilder(JTree tree, DefaultTreeModel model, AbstractTreeStructure structure) {
    super(tree, model, structure);
  }

  /**
   * Does nothing here, unlike the platform's builder, which keeps the flag.
   */
  public void setCanYieldUpdate(boolean canYield) {
  }
}
