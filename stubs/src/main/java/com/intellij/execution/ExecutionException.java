// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

public class ExecutionException extends Exception {
  public ExecutionException(String message) {
    super(message);
  }

  public ExecutionException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  public ExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
