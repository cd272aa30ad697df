// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.ui;

import javax.swing.UIManager;

public class UIUtil {
  public static void initDefaultLAF() {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception ignored) {
    }
  }
}
