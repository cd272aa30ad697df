// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.components;

import javax.swing.JScrollPane;

public class JBScrollPane extends JScrollPane {
  public JBScrollPane() {
  }

  public JBScrollPane(java.awt.Component view) {
    super(view);
  }

  public JBScrollPane(java.awt.Component view, int vsbPolicy, int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);
  }
}
