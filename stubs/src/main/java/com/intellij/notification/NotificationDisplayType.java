// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.notification;

public enum NotificationDisplayType {
  NONE, BALLOON, STICKY_BALLOON, TOOL_WINDOW;
}
