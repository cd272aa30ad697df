package com.jetbrains.cidr.execution.ipcUtils;

/**
 * No reply came within the time a request waits for one.
 */
public class ProtobufTimeoutException extends Exception {
  public ProtobufTimeoutException() {
    // Carries no detail of which request went unanswered.
    super("No reply in time");
  }
}
