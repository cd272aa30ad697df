// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Edits a value by choosing it in a combo box; choosing an item calls the listener's onValueChosen.
package com.intellij.designer.propertyTable.editors;

import com.intellij.designer.propertyTable.PropertyEditor;
import com.intellij.openapi.ui.ComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class ComboEditor extends PropertyEditor {
  protected final ComboBox myCombo = new ComboBox();

  public ComboEditor() {
    myCombo.addActionListener(createComboListeners());
  }

  protected ComboEditorListener createComboListeners() {
    return new ComboEditorListener(this);
  }

  public static class ComboEditorListener implements ActionListener {
    private final ComboEditor myEditor;

    public ComboEditorListener(ComboEditor editor) {
      myEditor = editor;
    }

    public void actionPerformed(ActionEvent e) {
      if ("comboBoxEdited".equals(e.getActionCommand()) || myEditor.myCombo.isPopupVisible()) onValueChosen();
    }

    protected void onValueChosen() {
      myEditor.fireValueCommitted(true, false);
    }
  }
}
