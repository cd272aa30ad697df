package com.jetbrains.cidr.execution.debugger.backend.gdb;

import com.intellij.execution.ExecutionException;

/**
 * GDB answered a command with ^error; the message is GDB's.
 */
public class GDBCommandException extends ExecutionException {
  /**
   * The message is passed on unchanged, so the user sees GDB's own words.
   */
  public GDBCommandException(String message) {
    super(message);
  }
}
