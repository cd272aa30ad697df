// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.notification;

import com.intellij.openapi.ui.MessageType;

/**
 * Keeps only the display id, unlike the platform: the display type, log flag and tool-window id
 * are dropped.
 */
public class NotificationGroup {
  private final String myDisplayId;

  public NotificationGroup(String displayId, NotificationDisplayType displayType, boolean logByDefault) {
    myDisplayId = displayId;
  }

  public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
    return new Notification(myDisplayId, title, content, type, listener);
  }

  public static NotificationGroup logOnlyGroup(String displayId) {
    return new NotificationGroup(displayId, NotificationDisplayType.NONE, true);
  }

  public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId, boolean logByDefault) {
    return new NotificationGroup(displayId, NotificationDisplayType.TOOL_WINDOW, logByDefault);
  }

  public Notification createNotification(String content, MessageType type) {
    return new Notification(myDisplayId, "", content, type.toNotificationType(), null);
  }

  public Notification createNotification(String content, NotificationType type) {
    return createNotification("", content, type, null);
  }
}
