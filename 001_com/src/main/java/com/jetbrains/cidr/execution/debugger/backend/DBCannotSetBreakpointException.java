package com.jetbrains.cidr.execution.debugger.backend;

/**
 * The debugger refused a breakpoint or watchpoint; the message says why (e.g. no code at the line).
 */
public class DBCannotSetBreakpointException extends Exception {
  public DBCannotSetBreakpointException(Throwable cause) {
    // Prefers the nested cause's message, which holds the debugger's reason, over the wrapper's
    // own.
    super(cause.getCause() != null && cause.getCause().getMessage() != null ? cause.getCause().getMessage() : cause.getMessage(), cause);
  }
}
