// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BooleanTableCellRenderer extends JCheckBox implements TableCellRenderer {
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
    setSelected(value == Boolean.TRUE);
    setBackground(selected ? table.getSelectionBackground() : table.getBackground());
    return this;
  }
}
