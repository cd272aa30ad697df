// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.notification.NotificationType;

/**
 * The icons are Swing's look-and-feel option-pane icons, unlike the platform's, which come from
 * its own icon set.
 */
public class MessageType {
  public static final MessageType INFO = new MessageType(NotificationType.INFORMATION);
  public static final MessageType ERROR = new MessageType(NotificationType.ERROR);

  private final NotificationType myType;
  private final java.awt.Color myPopupBackground;

  private MessageType(NotificationType type) {
    myType = type;
    myPopupBackground = type == NotificationType.ERROR ? new java.awt.Color(255, 220, 220) : new java.awt.Color(186, 238, 186);
  }

  public javax.swing.Icon getDefaultIcon() {
    return javax.swing.UIManager.getIcon(myType == NotificationType.ERROR ? "OptionPane.errorIcon" : "OptionPane.informationIcon");
  }

  public java.awt.Color getPopupBackground() {
    return myPopupBackground;
  }

  public NotificationType toNotificationType() {
    return myType;
  }
}
