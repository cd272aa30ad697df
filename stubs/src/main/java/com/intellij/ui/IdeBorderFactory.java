// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class IdeBorderFactory {
  public static Border createBorder() {
    return BorderFactory.createLineBorder(java.awt.Color.GRAY);
  }
}
