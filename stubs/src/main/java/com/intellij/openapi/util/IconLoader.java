// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

public class IconLoader {

  /** A blank 16x16 icon: the images the code loads by path are not shipped. */
  public static javax.swing.Icon getIcon(String path) {
    return new javax.swing.ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
  }

  public static javax.swing.Icon getTransparentIcon(javax.swing.Icon icon, float alpha) {
    // Returned unchanged; the platform applies the alpha.
    return icon;
  }

  /** Like getIcon: a blank icon, as the images are not shipped. */
  public static javax.swing.Icon findIcon(String path) {
    return getIcon(path);
  }
}
