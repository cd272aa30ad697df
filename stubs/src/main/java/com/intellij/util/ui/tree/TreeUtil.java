// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.ui.tree;

import javax.swing.JTree;

public class TreeUtil {
  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
  }
}
