// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public class Notification {
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;

  /**
   * The group id and listener are dropped here, so links do nothing.
   */
  public Notification(String groupId, String title, String content, NotificationType type, NotificationListener listener) {
    myTitle = title;
    myContent = content;
    myType = type;
  }

  // Without the IDE's balloons the notification is written to the console.
  public void notify(Project project) {
    System.err.println(myType + ": " + myTitle + ": " + myContent.replaceAll("<br>", "\n  ").replaceAll("<[^>]*>", "").replace("&nbsp;", " "));
  }

  public void expire() {
  }
}
