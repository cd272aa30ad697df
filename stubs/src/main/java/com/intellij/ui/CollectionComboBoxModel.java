// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class CollectionComboBoxModel extends AbstractListModel implements ComboBoxModel {
  private final List myItems;
  private Object mySelection;

  public CollectionComboBoxModel(List items, Object selection) {
    myItems = new ArrayList(items);
    mySelection = selection;
  }

  public int getSize() {
    return myItems.size();
  }

  public Object getElementAt(int index) {
    return myItems.get(index);
  }

  public void setSelectedItem(Object item) {
    mySelection = item;
    fireContentsChanged(this, -1, -1);
  }

  public Object getSelectedItem() {
    return mySelection;
  }
}
