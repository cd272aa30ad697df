// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.designer.propertyTable;

import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.model.PropertyContext;

import javax.swing.JComponent;

public interface PropertyRenderer {
  JComponent getComponent(PropertiesContainer container, PropertyContext context, Object value, boolean selected, boolean hasFocus);
}
