/*
 * Shared notification groups: MESSAGES shows transient balloons, and IMPORTANT_MESSAGES shows
 * sticky balloons that stay until dismissed.
 */
package com.jetbrains.cidr;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;

public class OCNotifications {
  public static final NotificationGroup MESSAGES =
    new NotificationGroup("AppCode Messages", NotificationDisplayType.BALLOON, true);
  public static final NotificationGroup IMPORTANT_MESSAGES =
    new NotificationGroup("AppCode Important Messages", NotificationDisplayType.STICKY_BALLOON, true);
}
