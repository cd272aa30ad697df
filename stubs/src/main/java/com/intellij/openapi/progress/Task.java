// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected Task(Project project, String title, boolean canBeCancelled) {
  }

  public abstract void run(ProgressIndicator indicator);

  public abstract static class Backgroundable extends Task {
    public Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }
  }

  public NotificationInfo getNotificationInfo() {
    return null;
  }

  /** Runs the task on a pooled thread. */
  public void queue() {
    ProgressManager.getInstance().run(this);
  }

  public static class NotificationInfo {
    public NotificationInfo(String notificationName, String notificationTitle, String notificationText) {
    }
  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }
  }
}
