// Stand-in for the IDE platform's class of this name: only the members this project calls.
// An action on the value selected in the debugger's values tree.
package com.intellij.xdebugger.impl.ui.tree.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.xdebugger.XNamedValue;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

public abstract class XDebuggerTreeActionBase extends AnAction {
  /**
   * Returns the node last passed to setSelectedNode on the context's tree, not the tree's
   * selection path, which the platform reads.
   */
  public static XValueNodeImpl getSelectedNode(DataContext dataContext) {
    XDebuggerTree tree = XDebuggerTree.getTree(dataContext);
    return tree == null ? null : tree.getSelectedNode();
  }

  protected abstract void perform(XValueNodeImpl node, String nodeName, AnActionEvent e);

  protected boolean isEnabled(XValueNodeImpl node) {
    return true;
  }

  public void update(AnActionEvent e) {
    XValueNodeImpl node = getSelectedNode(e.getDataContext());
    e.getPresentation().setEnabled(node != null && isEnabled(node));
  }

  public void actionPerformed(AnActionEvent e) {
    XValueNodeImpl node = getSelectedNode(e.getDataContext());
    if (node == null) return;
    String name = node.getValueContainer() instanceof XNamedValue ? ((XNamedValue)node.getValueContainer()).getName() : "";
    perform(node, name, e);
  }
}
