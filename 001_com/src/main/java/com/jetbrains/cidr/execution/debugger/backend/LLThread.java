package com.jetbrains.cidr.execution.debugger.backend;

import org.jetbrains.annotations.Nullable;

/**
 * A thread of the debugged program as the debugger reports it when the program stops.
 */
public class LLThread {
  private final int myId;
  @Nullable private final String myState;
  @Nullable private final String myWorkqueue;

  public LLThread(int id, @Nullable String state, @Nullable String workqueue) {
    myId = id;
    myState = state;
    myWorkqueue = workqueue;
  }

  public int getId() {
    return myId;
  }

  @Nullable
  public String getState() {
    return myState;
  }

  @Nullable
  public String getWorkqueue() {
    return myWorkqueue;
  }

  @Override
  public String toString() {
    // The workqueue is added only when known, giving "Thread 3 (q)" or just "Thread 3".
    return "Thread " + myId + (myWorkqueue == null ? "" : " (" + myWorkqueue + ")");
  }
}
