// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Timer;

public class Alarm {
  public enum ThreadToUse {
    SWING_THREAD, SHARED_THREAD, POOLED_THREAD
  }

  // Requests run once after their delay, on the Swing thread.
  private final List<Timer> myTimers = new ArrayList<Timer>();

  public Alarm(ThreadToUse threadToUse) {
  }

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
  }

  public void addRequest(final Runnable request, int delayMillis) {
    final Timer timer = new Timer(delayMillis, null);
    timer.addActionListener(e -> {
      synchronized (myTimers) {
        myTimers.remove(timer);
      }
      request.run();
    });
    timer.setRepeats(false);
    synchronized (myTimers) {
      myTimers.add(timer);
    }
    timer.start();
  }

  public void addRequest(Runnable request, int delayMillis, ModalityState modalityState) {
    addRequest(request, delayMillis);
  }

  public int cancelAllRequests() {
    synchronized (myTimers) {
      int count = myTimers.size();
      for (Timer each : myTimers) each.stop();
      myTimers.clear();
      return count;
    }
  }
}
