// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInspection.ui;

import javax.swing.JTable;

public class ListTable extends JTable {
  public ListTable(ListWrappingTableModel model) {
    super(model);
  }

  public ListWrappingTableModel getModel() {
    return (ListWrappingTableModel)super.getModel();
  }
}
