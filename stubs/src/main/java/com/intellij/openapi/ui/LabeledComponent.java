// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A component with its label above it (the label is the component's, as a headless dialog answers it).
package com.intellij.openapi.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledComponent<Comp extends JComponent> extends JPanel {
  private final Comp myComponent;

  private LabeledComponent(Comp component, String text) {
    super(new BorderLayout());
    myComponent = component;
    JLabel label = new JLabel(text);
    label.setLabelFor(component);
    add(label, BorderLayout.NORTH);
    add(component, BorderLayout.CENTER);
  }

  public static <Comp extends JComponent> LabeledComponent<Comp> create(Comp component, String text) {
    return new LabeledComponent<Comp>(component, text);
  }

  public Comp getComponent() {
    return myComponent;
  }
}
