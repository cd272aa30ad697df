// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Tells its listeners of start, output and end; subclasses run the process.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<ProcessListener>();
  private final CountDownLatch myFinished = new CountDownLatch(1);
  private volatile boolean myStartNotified;
  private volatile boolean myTerminating;

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract OutputStream getProcessInput();

  public void startNotify() {
    if (myStartNotified) return;
    myStartNotified = true;
    for (ProcessListener each : myListeners) each.startNotified(new ProcessEvent(this));
  }

  public void destroyProcess() {
    if (!beginTerminating(true)) return;
    destroyProcessImpl();
  }

  public void detachProcess() {
    if (!beginTerminating(false)) return;
    detachProcessImpl();
  }

  private synchronized boolean beginTerminating(boolean destroy) {
    if (myTerminating || isProcessTerminated()) return false;
    myTerminating = true;
    for (ProcessListener each : myListeners) each.processWillTerminate(new ProcessEvent(this), destroy);
    return true;
  }

  public boolean isProcessTerminated() {
    return myFinished.getCount() == 0;
  }

  protected void notifyProcessTerminated(int exitCode) {
    synchronized (this) {
      if (isProcessTerminated()) return;
    }
    for (ProcessListener each : myListeners) each.processTerminated(new ProcessEvent(this, exitCode));
    myFinished.countDown();
  }

  protected void notifyProcessDetached() {
    notifyProcessTerminated(0);
  }

  public void notifyTextAvailable(String text, Key outputType) {
    for (ProcessListener each : myListeners) each.onTextAvailable(new ProcessEvent(this, text), outputType);
  }

  public void addProcessListener(ProcessListener listener) {
    myListeners.add(listener);
  }

  public boolean waitFor() {
    try {
      myFinished.await();
      return true;
    }
    catch (InterruptedException e) {
      return false;
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myFinished.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      return false;
    }
  }

  public boolean isProcessTerminating() {
    return myTerminating && !isProcessTerminated();
  }
}
