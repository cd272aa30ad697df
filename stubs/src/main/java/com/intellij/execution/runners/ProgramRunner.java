// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.Executor;
import com.intellij.execution.ExecutionException;

public interface ProgramRunner {

  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  void execute(Executor executor, ExecutionEnvironment environment, Callback callback) throws ExecutionException;

  interface Callback {
    void processStarted(RunContentDescriptor descriptor);
  }
}
