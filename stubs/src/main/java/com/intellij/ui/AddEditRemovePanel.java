// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A table of items with Add, Edit and Remove buttons; the subclass makes, edits and removes items.
package com.intellij.ui;

import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

public abstract class AddEditRemovePanel<T> extends JPanel implements ComponentWithEmptyText {
  private final TableModel<T> myModel;
  private final List<T> myData = new ArrayList<T>();
  private final JBTable myTable;

  public AddEditRemovePanel(TableModel<T> model, List<T> data) {
    super(new BorderLayout());
    myModel = model;
    myData.addAll(data);
    myTable = createTable();
    myTable.setModel(new AbstractTableModel() {
      public int getRowCount() {
        return myData.size();
      }

      public int getColumnCount() {
        return myModel.getColumnCount();
      }

      public String getColumnName(int column) {
        return myModel.getColumnName(column);
      }

      public Object getValueAt(int row, int column) {
        return myModel.getField(myData.get(row), column);
      }

      public boolean isCellEditable(int row, int column) {
        return myModel.isEditable(column);
      }

      public void setValueAt(Object value, int row, int column) {
        myModel.setValue(value, myData.get(row), column);
      }
    });
    if (myModel.getColumnCount() == 1) myTable.setShowColumns(false);
    // The stub puts plain Add, Edit and Remove buttons in a column at the panel's right, where the
    // platform's panel puts its toolbar decorator's actions.
    JPanel buttons = new JPanel(new GridLayout(0, 1));
    JButton add = new JButton("Add");
    JButton edit = new JButton("Edit");
    JButton remove = new JButton("Remove");
    add.addActionListener(e -> doAdd());
    edit.addActionListener(e -> doEdit());
    remove.addActionListener(e -> doRemove());
    buttons.add(add);
    buttons.add(edit);
    buttons.add(remove);
    JPanel east = new JPanel(new BorderLayout());
    east.add(buttons, BorderLayout.NORTH);
    add(new JBScrollPane(myTable), BorderLayout.CENTER);
    add(east, BorderLayout.EAST);
  }

  protected JBTable createTable() {
    return new JBTable();
  }

  protected abstract T addItem();

  protected abstract boolean removeItem(T o);

  protected abstract T editItem(T o);

  protected void doAdd() {
    T item = addItem();
    if (item == null) return;
    myData.add(item);
    fireChanged();
    myTable.setRowSelectionInterval(myData.size() - 1, myData.size() - 1);
  }

  protected void doEdit() {
    int row = myTable.getSelectedRow();
    if (row == -1) return;
    T item = editItem(myData.get(row));
    if (item != null) myData.set(row, item);
    fireChanged();
  }

  protected void doRemove() {
    int row = myTable.getSelectedRow();
    if (row == -1 || !removeItem(myData.get(row))) return;
    if (myTable.isEditing()) myTable.getCellEditor().cancelCellEditing();
    myData.remove(row);
    fireChanged();
  }

  private void fireChanged() {
    ((AbstractTableModel)myTable.getModel()).fireTableDataChanged();
  }

  public JBTable getTable() {
    return myTable;
  }

  public void setData(List<T> data) {
    myData.clear();
    myData.addAll(data);
    fireChanged();
  }

  public List<T> getData() {
    return myData;
  }

  public StatusText getEmptyText() {
    return myTable.getEmptyText();
  }

  public abstract static class TableModel<T> {
    public abstract int getColumnCount();

    public abstract String getColumnName(int columnIndex);

    public abstract Object getField(T o, int columnIndex);

    public boolean isEditable(int columnIndex) {
      return false;
    }

    public void setValue(Object aValue, T data, int columnIndex) {
    }
  }
}
