package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;

/**
 * A debugger command that could not run (the target is not in a state for it).
 */
public class DBIllegalStateException extends ExecutionException {
  /**
   * An ExecutionException, so it fits the throws clause of every driver command.
   */
  public DBIllegalStateException(String message) {
    super(message);
  }
}
