package com.jetbrains.cidr.execution.debugger.backend;

import org.jetbrains.annotations.Nullable;

/**
 * A line breakpoint as the debugger has set it: its number, where it is (line zero-based, -1 while
 * pending) and why it could not be resolved, if so.
 */
public class LLBreakpoint {
  /**
   * The number the debugger gave this breakpoint.
   */
  private final int myId;
  @Nullable private final String myPath;
  private final int myLine;
  private final boolean myPending;
  @Nullable private final String myCondition;
  @Nullable private final String myError;

  /**
   * Stores the arguments as given. Nothing here ties line -1 to pending being true, so callers
   * keep the two consistent.
   */
  public LLBreakpoint(int id, @Nullable String path, int line, boolean pending, @Nullable String condition, @Nullable String error) {
    myId = id;
    myPath = path;
    myLine = line;
    myPending = pending;
    myCondition = condition;
    myError = error;
  }

  public int getId() {
    return myId;
  }

  @Nullable
  public String getPath() {
    return myPath;
  }

  public int getLine() {
    return myLine;
  }

  public boolean isPending() {
    return myPending;
  }

  @Nullable
  public String getCondition() {
    return myCondition;
  }

  @Nullable
  public String getError() {
    return myError;
  }
}
