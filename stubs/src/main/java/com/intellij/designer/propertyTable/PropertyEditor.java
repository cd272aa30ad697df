// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The in-place editor of a property's value; it tells its listeners when the value is committed or
// the edit cancelled.
package com.intellij.designer.propertyTable;

import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.model.PropertyContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public abstract class PropertyEditor {
  private final List<PropertyEditorListener> myListeners = new ArrayList<PropertyEditorListener>();

  public abstract JComponent getComponent(PropertiesContainer container, PropertyContext context, Object value, InplaceContext inplaceContext);

  public abstract Object getValue() throws Exception;

  public abstract void updateUI();

  public void activate() {
  }

  public void addPropertyEditorListener(PropertyEditorListener listener) {
    myListeners.add(listener);
  }

  public void removePropertyEditorListener(PropertyEditorListener listener) {
    myListeners.remove(listener);
  }

  protected final void fireValueCommitted(boolean continueEditing, boolean closeEditorOnError) {
    for (PropertyEditorListener each : new ArrayList<PropertyEditorListener>(myListeners)) each.valueCommitted(this, continueEditing, closeEditorOnError);
  }

  protected final void fireEditingCancelled() {
    for (PropertyEditorListener each : new ArrayList<PropertyEditorListener>(myListeners)) each.editingCanceled(this);
  }
}
