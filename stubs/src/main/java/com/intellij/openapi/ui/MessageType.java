// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.notification.NotificationType;

public class MessageType {
  public static final MessageType INFO = new MessageType(NotificationType.INFORMATION);
  public static final MessageType ERROR = new MessageType(NotificationType.ERROR);

  private final NotificationType myType;

  private MessageType(NotificationType type) {
    myType = type;
  }

  public NotificationType toNotificationType() {
    return myType;
  }
}
