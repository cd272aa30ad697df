// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class RowIcon implements Icon {
  private final Icon[] myIcons;

  public RowIcon(int iconCount) {
    myIcons = new Icon[iconCount];
  }

  public void setIcon(Icon icon, int layer) {
    myIcons[layer] = icon;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (Icon each : myIcons) {
      if (each == null) continue;
      each.paintIcon(c, g, x, y);
      x += each.getIconWidth();
    }
  }

  public int getIconWidth() {
    int result = 0;
    for (Icon each : myIcons) result += each == null ? 0 : each.getIconWidth();
    return result;
  }

  public int getIconHeight() {
    int result = 0;
    for (Icon each : myIcons) result = Math.max(result, each == null ? 0 : each.getIconHeight());
    return result;
  }
}
