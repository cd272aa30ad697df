// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Tells the user an I/O operation failed; true when they want to try again. Headless: printed, no retry.
package com.intellij.util.net;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class IOExceptionDialog {
  public static boolean showErrorDialog(String title, String text) {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println(title + ": " + text);
      return false;
    }
    return JOptionPane.showOptionDialog(null, text, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
                                        new Object[]{"Try Again", "Cancel"}, "Try Again") == 0;
  }
}
