// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.components;

import com.intellij.util.ui.UIUtil;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel() {
  }

  /**
   * componentStyle is ignored here; the platform sizes the font by it.
   */
  public JBLabel(String text, UIUtil.ComponentStyle componentStyle) {
    super(text);
  }
}
