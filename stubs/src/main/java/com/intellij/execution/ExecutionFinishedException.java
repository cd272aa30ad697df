// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

public class ExecutionFinishedException extends ExecutionException {
  public ExecutionFinishedException(Throwable cause) {
    super("Execution finished", cause);
  }

  public ExecutionFinishedException() {
    super("Execution finished");
  }
}
