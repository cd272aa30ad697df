// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Builds a form panel row by row: a label and its component (the label is set as the component's
// label), or a separator.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private boolean myVertical;
  private boolean myAlignLabelOnRight;
  private int myLine;

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  public FormBuilder setVertical(boolean vertical) {
    myVertical = vertical;
    return this;
  }

  public FormBuilder setAlignLabelOnRight(boolean alignLabelOnRight) {
    myAlignLabelOnRight = alignLabelOnRight;
    return this;
  }

  public JPanel getPanel() {
    return myPanel;
  }

  public FormBuilder addLabeledComponent(String labelText, JComponent component) {
    return addLabeledComponent(labelText, component, 4);
  }

  public FormBuilder addLabeledComponent(String labelText, JComponent component, int topInset) {
    JLabel label = new JLabel(labelText, myAlignLabelOnRight ? SwingConstants.RIGHT : SwingConstants.LEFT);
    label.setLabelFor(component);
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(topInset, 4, 0, 4);
    c.gridx = 0;
    c.gridy = myLine;
    c.anchor = myAlignLabelOnRight ? GridBagConstraints.NORTHEAST : GridBagConstraints.NORTHWEST;
    myPanel.add(label, c);
    c = (GridBagConstraints)c.clone();
    c.gridx = myVertical ? 0 : 1;
    c.gridy = myVertical ? ++myLine : myLine;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    myPanel.add(component, c);
    myLine++;
    return this;
  }

  public FormBuilder addSeparator() {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = myLine++;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(8, 0, 4, 0);
    myPanel.add(new JSeparator(), c);
    return this;
  }

  private int myIndent;

  public FormBuilder setIndent(int indent) {
    myIndent = indent;
    return this;
  }
}
