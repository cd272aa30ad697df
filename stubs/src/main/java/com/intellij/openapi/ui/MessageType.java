// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui;

import java.awt.Color;
import javax.swing.Icon;
import javax.swing.UIManager;

public class MessageType {
  public static final MessageType INFO = new MessageType(UIManager.getIcon("OptionPane.informationIcon"), new Color(186, 238, 186));
  private final Icon myDefaultIcon;
  private final Color myPopupBackground;

  private MessageType(Icon defaultIcon, Color popupBackground) {
    myDefaultIcon = defaultIcon;
    myPopupBackground = popupBackground;
  }

  public Icon getDefaultIcon() {
    return myDefaultIcon;
  }

  public Color getPopupBackground() {
    return myPopupBackground;
  }
}
