// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.designer.model;

import java.util.List;

public abstract class PropertiesContainer<T extends Property> {
  public abstract List<T> getProperties();
}
