package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;

/**
 * A debugger command that could not run (no answer in time).
 */
public class DBTimedOutException extends ExecutionException {
  /**
   * Evaluations subclass it, so catching this catches both kinds of timeout.
   */
  public DBTimedOutException(String message) {
    super(message);
  }
}
