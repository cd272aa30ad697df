// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = "Run";

  @Override
  public String getId() {
    return EXECUTOR_ID;
  }

  @Override
  public String getToolWindowId() {
    return "Run";
  }
}
