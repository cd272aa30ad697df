// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.notification;

public class NotificationGroup {
  private final String myDisplayId;

  public NotificationGroup(String displayId, NotificationDisplayType displayType, boolean logByDefault) {
    myDisplayId = displayId;
  }

  public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
    return new Notification(myDisplayId, title, content, type, listener);
  }

  public Notification createNotification(String content, NotificationType type) {
    return createNotification("", content, type, null);
  }
}
