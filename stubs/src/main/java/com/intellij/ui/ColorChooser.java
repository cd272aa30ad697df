// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JColorChooser;

public class ColorChooser {
  /**
   * enableOpacity is ignored here, while the platform's chooser can then offer an alpha value.
   */
  public static Color chooseColor(Component parent, String caption, Color preselected, boolean enableOpacity) {
    return JColorChooser.showDialog(parent, caption, preselected);
  }
}
