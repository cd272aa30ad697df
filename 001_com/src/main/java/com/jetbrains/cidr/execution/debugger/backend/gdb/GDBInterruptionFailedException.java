package com.jetbrains.cidr.execution.debugger.backend.gdb;

import com.intellij.execution.ExecutionException;

/**
 * A remote target could not be stopped: GDB quit the interruption.
 */
public class GDBInterruptionFailedException extends ExecutionException {
  public GDBInterruptionFailedException() {
    // A fixed message: no GDB text or cause is attached.
    super("Cannot interrupt the program");
  }
}
