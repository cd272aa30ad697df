// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Collects updates and runs them, merged, after a quiet time (a Swing timer).
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MergingUpdateQueue {
  private final String myName;
  private final boolean myExecuteInDispatchThread;
  private final Set<Update> myPending = new LinkedHashSet<Update>();
  private final Timer myTimer;

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent,
                            Disposable parent, JComponent activationComponent, boolean executeInDispatchThread) {
    // isActive, the two components and parent are ignored in this stub, so the queue always runs.
    myName = name;
    myExecuteInDispatchThread = executeInDispatchThread;
    myTimer = new Timer(mergingTimeSpan, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        flush();
      }
    });
    myTimer.setRepeats(false);
  }

  /**
   * Runs the update once the queue has been quiet for the merging time; an equal update queued
   * meanwhile replaces it.
   */
  public void queue(Update update) {
    synchronized (myPending) {
      myPending.remove(update);
      myPending.add(update);
    }
    myTimer.restart();
  }

  public void cancelAllUpdates() {
    synchronized (myPending) {
      myPending.clear();
    }
  }

  public void flush() {
    final List<Update> updates;
    synchronized (myPending) {
      updates = new ArrayList<Update>(myPending);
      myPending.clear();
    }
    Runnable run = new Runnable() {
      public void run() {
        for (Update each : updates) each.run();
      }
    };
    if (myExecuteInDispatchThread && !SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater(run);
    else run.run();
  }

  @Override
  public String toString() {
    return myName;
  }
}
