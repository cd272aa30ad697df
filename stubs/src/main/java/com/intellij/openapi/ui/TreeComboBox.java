// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A combo box over a tree: its items are the rows of the fully expanded tree, each shown indented
// by its depth (a CustomPresentation node draws its own text).
package com.intellij.openapi.ui;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.tree.TreeUtil;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class TreeComboBox extends ComboBox {
  private final TreeModel myTreeModel;
  private final boolean myShowRootNode;

  public TreeComboBox(TreeModel model, boolean showRootNode) {
    myTreeModel = model;
    myShowRootNode = showRootNode;
    JTree tree = createFakeTree();
    TreeUtil.expandAll(tree);
    DefaultComboBoxModel items = new DefaultComboBoxModel();
    for (int row = 0; row < tree.getRowCount(); row++) items.addElement(tree.getPathForRow(row).getLastPathComponent());
    setModel(items);
    setRenderer((list, value, index, selected, focused) -> {
      SimpleColoredComponent component = new SimpleColoredComponent();
      int depth = 0;
      for (TreeNode node = value instanceof TreeNode ? ((TreeNode)value).getParent() : null; node != null; node = node.getParent()) depth++;
      if (!myShowRootNode) depth--;
      if (depth > 0) component.append("  ".repeat(depth), SimpleTextAttributes.REGULAR_ATTRIBUTES);
      if (value instanceof CustomPresentation) ((CustomPresentation)value).append(component, index);
      else component.append(String.valueOf(value), SimpleTextAttributes.REGULAR_ATTRIBUTES);
      return component;
    });
  }

  protected JTree createFakeTree() {
    JTree tree = new JTree(myTreeModel);
    tree.setRootVisible(myShowRootNode);
    return tree;
  }

  public interface CustomPresentation {
    void append(SimpleColoredComponent component, int index);

    Icon getIcon(int index, int flags);
  }
}
