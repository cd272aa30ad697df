// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.InspectionProfileEntry;

import java.lang.reflect.Field;
import javax.swing.JFormattedTextField;

public class SingleIntegerFieldOptionsPanel {
  /** A number field showing the inspection's int field, storing each valid number typed back in it. */
  public static JFormattedTextField createIntegerFieldTrackingValue(final InspectionProfileEntry owner, String property, int columns) {
    final JFormattedTextField field = new JFormattedTextField(java.text.NumberFormat.getIntegerInstance());
    field.setColumns(columns);
    try {
      final Field value = owner.getClass().getField(property);
      field.setValue(value.getInt(owner));
      field.addPropertyChangeListener("value", e -> {
        try {
          if (field.getValue() instanceof Number) value.setInt(owner, ((Number)field.getValue()).intValue());
        }
        catch (IllegalAccessException ex) {
          throw new IllegalStateException(ex);
        }
      });
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(property, e);
    }
    return field;
  }
}
