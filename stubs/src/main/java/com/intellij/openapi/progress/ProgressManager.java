// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.progress;

public class ProgressManager {

  private static final ProgressManager ourInstance = new ProgressManager();

  public static ProgressManager getInstance() {
    return ourInstance;
  }

  /**
   * Runs a background task on a pooled thread with an indicator that can be cancelled.
   */
  public void run(final Task task) {
    final ProgressIndicator indicator = new ProgressIndicator() {
      private volatile boolean myCanceled;

      public void checkCanceled() {
        if (myCanceled) throw new ProcessCanceledException();
      }

      public void setText(String text) {
      }

      public void setIndeterminate(boolean indeterminate) {
      }

      public void setFraction(double fraction) {
      }
    };
    com.intellij.openapi.application.ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      public void run() {
        try {
          task.run(indicator);
        }
        catch (ProcessCanceledException ignored) {
        }
      }
    });
  }

  public static void checkCanceled() {
  }

  /** The indicator of the running task: commands here run with none. */
  public ProgressIndicator getProgressIndicator() {
    return null;
  }

  /** Runs the process at once in this thread (the host shows no progress dialog); true when it was not cancelled. */
  public boolean runProcessWithProgressSynchronously(Runnable process, String progressTitle, boolean canBeCanceled,
                                                     com.intellij.openapi.project.Project project) {
    try {
      process.run();
      return true;
    }
    catch (ProcessCanceledException e) {
      return false;
    }
  }
}
