// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Shows a value as the text of a label: the static text if one is given, else the value's toString().
package com.intellij.designer.propertyTable.renderers;

import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.model.PropertyContext;
import com.intellij.designer.propertyTable.PropertyRenderer;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LabelPropertyRenderer extends JLabel implements PropertyRenderer {
  private final String myStaticText;

  public LabelPropertyRenderer(String staticText) {
    myStaticText = staticText;
  }

  public JComponent getComponent(PropertiesContainer container, PropertyContext context, Object value, boolean selected, boolean hasFocus) {
    setText(myStaticText != null ? myStaticText : value == null ? null : value.toString());
    return this;
  }

  public void updateUI() {
    super.updateUI();
  }
}
