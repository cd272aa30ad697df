// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public class Notification {
  private final String myGroupId;
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;
  private final NotificationListener myListener;

  public Notification(String groupId, String title, String content, NotificationType type, NotificationListener listener) {
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
    myListener = listener;
  }

  public String getTitle() {
    return myTitle;
  }

  public String getContent() {
    return myContent;
  }

  public NotificationType getType() {
    return myType;
  }

  // Without the IDE's balloons the notification is written to the console.
  public void notify(Project project) {
    System.err.println(myType + ": " + myTitle + ": " + myContent.replaceAll("<[^>]*>", ""));
  }

  public void expire() {
  }
}
