// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A two-column table (name, value) of the properties of the containers given to update(): group
// rows, when shown, above their properties, and each property's children indented under it. Values
// are shown by the property's renderer and edited in place by its editor; a committed value is
// written through doSetValue.
package com.intellij.designer.propertyTable;

import com.intellij.designer.model.ErrorInfo;
import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.model.Property;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ThrowableRunnable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Rows live in myRows, which update rebuilds from the container's properties, with each property's
 * nesting depth kept in myDepths. The table model, the renderers and the editors all read that
 * list. When an edit is committed, the new value is written through doSetValue, and update then
 * runs again so that the edited property stays selected.
 */
public abstract class PropertyTable extends JBTable {
  private final List<Object> myRows = new ArrayList<Object>(); // a group name or a Property
  private final Map<Property, Integer> myDepths = new LinkedHashMap<Property, Integer>();
  private PropertiesContainer myContainer;
  private String[] myColumnNames = {"Property", "Value"};
  private boolean mySorted;
  private boolean myShowGroups;

  public PropertyTable() {
    setModel(new AbstractTableModel() {
      public int getRowCount() {
        return myRows.size();
      }

      public int getColumnCount() {
        return 2;
      }

      public String getColumnName(int column) {
        return myColumnNames[column];
      }

      public Object getValueAt(int row, int column) {
        Object item = myRows.get(row);
        if (!(item instanceof Property)) return column == 0 ? item : null;
        if (column == 0) return item;
        try {
          return ((Property)item).getValue(myContainer);
        }
        catch (Exception e) {
          return null;
        }
      }

      public boolean isCellEditable(int row, int column) {
        return column == 1 && myRows.get(row) instanceof Property;
      }
    });
  }

  protected abstract boolean doSetValue(ThrowableRunnable<Exception> runnable);

  protected abstract boolean doRestoreDefault(ThrowableRunnable<Exception> runnable);

  protected abstract List<ErrorInfo> getErrors(PropertiesContainer container);

  protected abstract TextAttributesKey getErrorAttributes(HighlightSeverity severity);

  protected Comparator<String> getGroupComparator() {
    return String.CASE_INSENSITIVE_ORDER;
  }

  public void setSorted(boolean sorted) {
    mySorted = sorted;
  }

  public void setShowGroups(boolean showGroups) {
    myShowGroups = showGroups;
  }

  public void setColumnNames(String... names) {
    myColumnNames = names;
    for (int i = 0; i < names.length && i < getColumnCount(); i++) getColumnModel().getColumn(i).setHeaderValue(names[i]);
  }

  /** Shows the properties of the container (the first of the list; none for an empty list). */
  public void update(List<? extends PropertiesContainer> containers, Property initialSelection) {
    if (isEditing()) getCellEditor().cancelCellEditing();
    myContainer = containers.isEmpty() ? null : containers.get(0);
    myRows.clear();
    myDepths.clear();
    List<Property> properties = myContainer == null ? new ArrayList<Property>() : new ArrayList<Property>(myContainer.getProperties());
    if (mySorted) Collections.sort(properties, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    if (myShowGroups) {
      Map<String, List<Property>> groups = new LinkedHashMap<String, List<Property>>();
      for (Property each : properties) groups.computeIfAbsent(String.valueOf(each.getGroup()), k -> new ArrayList<Property>()).add(each);
      List<String> names = new ArrayList<String>(groups.keySet());
      Collections.sort(names, getGroupComparator());
      for (String name : names) {
        myRows.add(name);
        for (Property each : groups.get(name)) addRows(each, 1);
      }
    }
    else {
      for (Property each : properties) addRows(each, 0);
    }
    ((AbstractTableModel)getModel()).fireTableDataChanged();
    int index = myRows.indexOf(initialSelection);
    if (index != -1) setRowSelectionInterval(index, index);
  }

  private void addRows(Property property, int depth) {
    myRows.add(property);
    myDepths.put(property, depth);
    for (Object child : property.getChildren(myContainer)) addRows((Property)child, depth + 1);
  }

  public TableCellRenderer getCellRenderer(int row, int column) {
    final Object item = myRows.get(row);
    if (column == 1 && item instanceof Property) {
      return (table, value, selected, focus, r, c) -> ((Property)item).getRenderer().getComponent(myContainer, null, value, selected, focus);
    }
    return new DefaultTableCellRenderer() {
      public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int r, int c) {
        String text = item instanceof Property ? "  ".repeat(myDepths.get(item)) + ((Property)item).getName() : value == null ? "" : value.toString();
        return super.getTableCellRendererComponent(table, text, selected, focus, r, c);
      }
    };
  }

  public TableCellEditor getCellEditor(int row, int column) {
    final Property property = (Property)myRows.get(row);
    final PropertyEditor editor = property.getEditor();
    return new PropertyCellEditor(property, editor);
  }

  private class PropertyCellEditor extends AbstractCellEditor implements TableCellEditor, PropertyEditorListener {
    private final Property myProperty;
    private final PropertyEditor myEditor;

    PropertyCellEditor(Property property, PropertyEditor editor) {
      myProperty = property;
      myEditor = editor;
      editor.addPropertyEditorListener(this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
      return myEditor.getComponent(myContainer, null, value, null);
    }

    public Object getCellEditorValue() {
      try {
        return myEditor.getValue();
      }
      catch (Exception e) {
        return null;
      }
    }

    public boolean stopCellEditing() {
      myEditor.removePropertyEditorListener(this);
      final Object value = getCellEditorValue();
      doSetValue(() -> myProperty.setValue(myContainer, value));
      boolean result = super.stopCellEditing();
      update(Collections.singletonList(myContainer), myProperty);
      return result;
    }

    public void cancelCellEditing() {
      myEditor.removePropertyEditorListener(this);
      super.cancelCellEditing();
    }

    public void valueCommitted(PropertyEditor source, boolean continueEditing, boolean closeEditorOnError) {
      if (isEditing()) stopCellEditing();
    }

    public void editingCanceled(PropertyEditor source) {
      if (isEditing()) cancelCellEditing();
    }
  }
}
