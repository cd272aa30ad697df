// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A one-column table over a list of strings: edits in the table change the list.
package com.intellij.codeInspection.ui;

import java.util.List;
import javax.swing.table.AbstractTableModel;

public class ListWrappingTableModel extends AbstractTableModel {
  private final List<String> myList;
  private final String myColumnName;

  public ListWrappingTableModel(List<String> list, String columnName) {
    myList = list;
    myColumnName = columnName;
  }

  public int getRowCount() {
    return myList.size();
  }

  public int getColumnCount() {
    return 1;
  }

  public String getColumnName(int column) {
    return myColumnName;
  }

  public Object getValueAt(int row, int column) {
    return myList.get(row);
  }

  public boolean isCellEditable(int row, int column) {
    return true;
  }

  public void setValueAt(Object value, int row, int column) {
    myList.set(row, String.valueOf(value));
    fireTableCellUpdated(row, column);
  }

  public void addRow() {
    myList.add("");
    fireTableRowsInserted(myList.size() - 1, myList.size() - 1);
  }

  public void removeRow(int row) {
    myList.remove(row);
    fireTableRowsDeleted(row, row);
  }
}
