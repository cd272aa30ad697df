// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.Timer;

public class Alarm {
  public enum ThreadToUse {
    SWING_THREAD, SHARED_THREAD, POOLED_THREAD
  }

  // Requests run once after their delay, on the Swing thread.
  private final List<Timer> myTimers = new ArrayList<Timer>();
  // The requests of all alarms that have not run yet (or are running).
  private static final AtomicInteger ourPending = new AtomicInteger();

  /**
   * The thread kind and parent are ignored: requests always run on the Swing thread, and disposal
   * cancels nothing.
   */
  public Alarm(ThreadToUse threadToUse) {
  }

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
  }

  public void addRequest(final Runnable request, int delayMillis) {
    final Timer timer = new Timer(delayMillis, null);
    timer.addActionListener(e -> {
      synchronized (myTimers) {
        if (!myTimers.remove(timer)) return;
      }
      try {
        request.run();
      }
      finally {
        ourPending.decrementAndGet();
      }
    });
    timer.setRepeats(false);
    synchronized (myTimers) {
      myTimers.add(timer);
      ourPending.incrementAndGet();
    }
    timer.start();
  }

  public void addRequest(Runnable request, int delayMillis, ModalityState modalityState) {
    addRequest(request, delayMillis);
  }

  /** Whether a request of any alarm is still to run. */
  public static boolean hasPendingRequests() {
    return ourPending.get() > 0;
  }

  public int cancelAllRequests() {
    synchronized (myTimers) {
      int count = myTimers.size();
      for (Timer each : myTimers) each.stop();
      myTimers.clear();
      ourPending.addAndGet(-count);
      return count;
    }
  }
}
