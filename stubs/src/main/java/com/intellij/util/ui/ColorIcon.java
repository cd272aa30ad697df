// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A square of one color.
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class ColorIcon implements Icon {
  private final int mySize;
  private final Color myColor;

  public ColorIcon(int size, Color color) {
    mySize = size;
    myColor = color;
  }

  public Color getIconColor() {
    return myColor;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(myColor);
    g.fillRect(x, y, mySize, mySize);
  }

  public int getIconWidth() {
    return mySize;
  }

  public int getIconHeight() {
    return mySize;
  }
}
