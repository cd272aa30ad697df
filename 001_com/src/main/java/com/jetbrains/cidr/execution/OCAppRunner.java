/*
 * Runs app configurations under the runner id "AppRunner". It accepts only the default Run and
 * Debug executors, and only when the base runner also accepts the profile. startSession sends
 * Debug launches, and every launch on a device even under Run, into an XDebugger session; all
 * other launches go to the base runner.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCAppRunner extends OCRunnerBase {
  @Override
  @NotNull
  public String getRunnerId() {
    return "AppRunner";
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    return (DefaultRunExecutor.EXECUTOR_ID.equals(executorId) || DefaultDebugExecutor.EXECUTOR_ID.equals(executorId))
           && super.canRun(executorId, profile);
  }

  @Override
  @Nullable
  protected RunContentDescriptor startSession(final Project project, Executor executor, final OCRunConfiguration.OCCommandLineState state, final RunContentDescriptor contentToReuse, final ExecutionEnvironment env, boolean isDevice) throws ExecutionException {
    // A device launch takes the debugger path even for the plain Run executor.
    if (DefaultDebugExecutor.EXECUTOR_ID.equals(executor.getId()) || isDevice) {
      final XDebugSession session = startDebugSession(project, state, contentToReuse, env);
      // The session's own content descriptor is returned, so the IDE shows the debugger tab for
      // this run.
      return session.getRunContentDescriptor();
    }
    else {
      return super.startSession(project, executor, state, contentToReuse, env, isDevice);
    }
  }

  /**
   * Hands the runner, environment and reusable content to the debugger manager. The debug process
   * is made only when the manager calls back with the new session.
   */
  public XDebugSession startDebugSession(final Project project,
                                         final OCRunConfiguration.OCCommandLineState state,
                                         final RunContentDescriptor contentToReuse,
                                         final ExecutionEnvironment env) throws ExecutionException {
    final XDebuggerManager manager = XDebuggerManager.getInstance(project);
    return manager.startSession(this, env, contentToReuse, new XDebugProcessStarter() {
      @Override
      public @NotNull XDebugProcess start(@NotNull XDebugSession session) throws ExecutionException {
        // The command-line state creates the actual debug process for the session it is given.
        return state.startDebugProcess(session);
      }
    });
  }


}
