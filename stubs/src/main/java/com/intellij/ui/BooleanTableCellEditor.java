// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

public class BooleanTableCellEditor extends DefaultCellEditor {
  public BooleanTableCellEditor(boolean isRadio) {
    super(new JCheckBox());
  }
}
