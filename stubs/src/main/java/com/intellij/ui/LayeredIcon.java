// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class LayeredIcon implements Icon {
  private final Icon[] myIcons;

  public LayeredIcon(int layerCount) {
    myIcons = new Icon[layerCount];
  }

  public LayeredIcon(Icon... icons) {
    myIcons = icons.clone();
  }

  public static Icon create(Icon backgroundIcon, Icon foregroundIcon) {
    return new LayeredIcon(backgroundIcon, foregroundIcon);
  }

  public void setIcon(Icon icon, int layer) {
    myIcons[layer] = icon;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (Icon each : myIcons) {
      if (each != null) each.paintIcon(c, g, x, y);
    }
  }

  public int getIconWidth() {
    int result = 0;
    for (Icon each : myIcons) result = Math.max(result, each == null ? 0 : each.getIconWidth());
    return result;
  }

  public int getIconHeight() {
    int result = 0;
    for (Icon each : myIcons) result = Math.max(result, each == null ? 0 : each.getIconHeight());
    return result;
  }
}
