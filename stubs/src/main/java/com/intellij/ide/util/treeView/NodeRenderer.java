// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Shows a tree node's presentation: its text and icon.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class NodeRenderer extends JLabel implements TreeCellRenderer {
  protected boolean mySelected;

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }

  public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    Object node = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)value).getUserObject() : value;
    if (node instanceof AbstractTreeNode) {
      PresentationData presentation = ((AbstractTreeNode)node).getPresentation();
      setText(presentation.getPresentableText());
      setIcon(presentation.getIcon(expanded));
    }
    else {
      setText(String.valueOf(node));
    }
  }

  /**
   * This stub ignores the flag, unlike the platform's renderer, where it decides whether the
   * icon's background is painted.
   */
  public void setIconOpaque(boolean opaque) {
  }

  protected void paintIcon(Graphics g, Icon icon, int offset) {
    if (icon != null) icon.paintIcon(this, g, offset, (getHeight() - icon.getIconHeight()) / 2);
  }
}
