// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.InspectionProfileEntry;

import java.lang.reflect.Field;
import javax.swing.JCheckBox;

public class MultipleCheckboxOptionsPanel {
  /** Shows the inspection's boolean field in the check box and stores each change back in it. */
  public static void initAndConfigureCheckbox(final InspectionProfileEntry owner, String property, final JCheckBox checkBox) {
    try {
      final Field field = owner.getClass().getField(property);
      checkBox.setSelected(field.getBoolean(owner));
      checkBox.addItemListener(e -> {
        try {
          field.setBoolean(owner, checkBox.isSelected());
        }
        catch (IllegalAccessException ex) {
          throw new IllegalStateException(ex);
        }
      });
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(property, e);
    }
  }
}
