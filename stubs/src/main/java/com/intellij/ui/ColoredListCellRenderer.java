// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui;

import java.awt.Component;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class ColoredListCellRenderer extends JLabel implements ListCellRenderer {
  private final StringBuilder myText = new StringBuilder();

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
    myText.setLength(0);
    setForeground(selected ? list.getSelectionForeground() : list.getForeground());
    setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    setOpaque(true);
    customizeCellRenderer(list, value, index, selected, hasFocus);
    setText(myText.toString());
    return this;
  }

  protected abstract void customizeCellRenderer(JList list, Object value, int index, boolean selected, boolean hasFocus);

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  /**
   * The text of all fragments is shown; the colour of the first one that has a colour.
   */
  public void append(String fragment, SimpleTextAttributes attributes) {
    // Bold and italic are dropped here; the platform draws each fragment in its own style.
    if (attributes.getFgColor() != null && myText.length() == 0) setForeground(attributes.getFgColor());
    myText.append(fragment);
  }
}
