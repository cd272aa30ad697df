// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Color icons: one color, or a square split among several colors (one stripe each).
package com.intellij.xml.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class ColorIconCache {
  private static final ColorIconCache ourInstance = new ColorIconCache();

  public static ColorIconCache getIconCache() {
    return ourInstance;
  }

  public Icon getIcon(Color color, int size) {
    return new com.intellij.util.ui.ColorIcon(size, color);
  }

  public static class ColorIcon implements Icon {
    private final int mySize;
    private final Color[] myColors;

    public ColorIcon(int size, Color[] colors) {
      mySize = size;
      myColors = colors;
    }

    public Color[] getColors() {
      return myColors;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      for (int i = 0; i < myColors.length; i++) {
        if (myColors[i] == null) continue;
        g.setColor(myColors[i]);
        g.fillRect(x + i * mySize / myColors.length, y, mySize / myColors.length, mySize);
      }
    }

    public int getIconWidth() {
      return mySize;
    }

    public int getIconHeight() {
      return mySize;
    }
  }
}
