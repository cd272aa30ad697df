package com.jetbrains.cidr.execution.debugger.backend;

/**
 * A debugger request the backend could not carry out for this value; the session goes on.
 */
public class DBCannotCollectVariablesException extends Exception {
  public DBCannotCollectVariablesException(String message) {
    super(message);
  }

  /**
   * Takes the cause's message as its own, so getMessage() gives the backend's text directly.
   */
  public DBCannotCollectVariablesException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
