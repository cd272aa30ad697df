// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.progress;

/**
 * An indicator that shows nothing: it only keeps whether it was cancelled.
 */
public class EmptyProgressIndicator implements ProgressIndicator {
  private volatile boolean myCanceled;
  private volatile boolean myRunning = true;

  public void checkCanceled() {
    if (myCanceled) throw new ProcessCanceledException();
  }

  public void setText(String text) {
  }

  public void setText2(String text) {
  }

  public void setIndeterminate(boolean indeterminate) {
  }

  public void setFraction(double fraction) {
  }

  public boolean isCanceled() {
    return myCanceled;
  }

  public void cancel() {
    myCanceled = true;
  }

  public boolean isRunning() {
    return myRunning;
  }

  public void pushState() {
  }

  public void popState() {
  }
}
