// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Edits a value as text in a text field; Enter commits it.
package com.intellij.designer.propertyTable.editors;

import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.model.PropertyContext;
import com.intellij.designer.propertyTable.InplaceContext;
import com.intellij.designer.propertyTable.PropertyEditor;
import com.intellij.ui.components.JBTextField;

import javax.swing.JComponent;

public abstract class TextEditor extends PropertyEditor {
  protected final JBTextField myTextField = new JBTextField();

  public TextEditor() {
    myTextField.addActionListener(e -> fireValueCommitted(true, false));
  }

  public JComponent getComponent(PropertiesContainer container, PropertyContext context, Object value, InplaceContext inplaceContext) {
    setEditorValue(container, value);
    return myTextField;
  }

  protected abstract void setEditorValue(PropertiesContainer container, Object value);

  public Object getValue() throws Exception {
    return myTextField.getText();
  }

  public void updateUI() {
    myTextField.updateUI();
  }
}
