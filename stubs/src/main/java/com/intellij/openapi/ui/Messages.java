// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Messages {
  public static final int YES = 0;
  public static final int NO = 1;

  public static Icon getErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    int option = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return option == JOptionPane.YES_OPTION ? YES : NO;
  }
}
