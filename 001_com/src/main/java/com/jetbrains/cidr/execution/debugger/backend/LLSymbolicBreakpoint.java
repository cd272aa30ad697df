package com.jetbrains.cidr.execution.debugger.backend;

/**
 * A breakpoint on a symbol (a function or method name) as the debugger has set it.
 */
public class LLSymbolicBreakpoint {
  /**
   * Only the debugger's number is kept for this breakpoint.
   */
  private final int myId;

  public LLSymbolicBreakpoint(int id) {
    myId = id;
  }

  public int getId() {
    return myId;
  }
}
