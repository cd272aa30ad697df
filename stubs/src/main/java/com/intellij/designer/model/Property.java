// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A named, possibly nested property of a container, shown as a row of a PropertyTable.
package com.intellij.designer.model;

import com.intellij.designer.propertyTable.PropertyEditor;
import com.intellij.designer.propertyTable.PropertyRenderer;

import java.util.Collections;
import java.util.List;

public abstract class Property<T extends PropertiesContainer> {
  private final String myName;

  /**
   * Drops the parent, which the platform's Property keeps for getParent.
   */
  public Property(Property parent, String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public String getGroup() {
    return null;
  }

  public List<? extends Property<T>> getChildren(T container) {
    return Collections.emptyList();
  }

  public Object getValue(T container) throws Exception {
    return null;
  }

  public void setValue(T container, Object value) throws Exception {
  }

  public boolean isDefaultValue(T container) throws Exception {
    return true;
  }

  public void setDefaultValue(T container) throws Exception {
  }

  public boolean needRefreshPropertyList() {
    return false;
  }

  public abstract PropertyRenderer getRenderer();

  public abstract PropertyEditor getEditor();
}
