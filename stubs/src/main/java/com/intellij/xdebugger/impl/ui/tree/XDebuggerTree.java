// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The tree of a stopped frame's values, with the value the user selected. Without a display its
// rows have no place on screen.
package com.intellij.xdebugger.impl.ui.tree;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import java.awt.Rectangle;

import javax.swing.JTree;

public class XDebuggerTree extends JTree {
  public static final DataKey<XDebuggerTree> XDEBUGGER_TREE_KEY = DataKey.create("xdebugger.tree");
  private XValueNodeImpl mySelectedNode;

  public static XDebuggerTree getTree(DataContext context) {
    return XDEBUGGER_TREE_KEY.getData(context);
  }

  public XValueNodeImpl getSelectedNode() {
    return mySelectedNode;
  }

  public void setSelectedNode(XValueNodeImpl node) {
    mySelectedNode = node;
  }

  @Override
  public int[] getSelectionRows() {
    return mySelectedNode == null ? null : new int[]{0};
  }

  @Override
  public Rectangle getRowBounds(int row) {
    Rectangle bounds = super.getRowBounds(row);
    // JTree gives null for a row not shown; this gives an empty rectangle.
    return bounds == null ? new Rectangle() : bounds;
  }
}
