// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

public class CollectionListModel<T> extends AbstractListModel<T> {
  private final List<T> myItems;

  public CollectionListModel(List<? extends T> items) {
    myItems = new ArrayList<T>(items);
  }

  public int getSize() {
    return myItems.size();
  }

  public T getElementAt(int index) {
    return myItems.get(index);
  }
}
