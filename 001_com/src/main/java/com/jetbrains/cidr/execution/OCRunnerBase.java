/*
 * Runs an OCRunConfiguration with no build step. execute asks the configuration for its state,
 * starts a session from that state and hands the resulting descriptor to the callback.
 * startSession makes the process from the state's parameters, attaches the state's console and
 * starts notification. It then wraps the handler in a descriptor named after the run profile.
 * Subclasses can override startSession and use the device flag that execute works out.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an OC run configuration: its state makes the process, whose output goes to the state's
 * console. A configuration whose build configuration cannot be resolved fails with the problems
 * found.
 */
public abstract class OCRunnerBase implements ProgramRunner {
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    return profile instanceof OCRunConfiguration;
  }

  public void execute(@NotNull Executor executor, @NotNull ExecutionEnvironment env, @Nullable Callback callback) throws ExecutionException {
    // The cast relies on canRun, which accepts only OCRunConfiguration profiles.
    OCRunConfiguration configuration = (OCRunConfiguration)env.getRunProfile();
    RunProfileState state = configuration.getState(executor, env);
    BuildConfiguration buildConfiguration = configuration.getBuildConfiguration();
    // True only for a resolved build configuration whose destination is an iOS device. The base
    // startSession ignores the flag.
    boolean isDevice = buildConfiguration != null && buildConfiguration.getDestination().isIOSDevice();
    // The cast holds for the OCCommandLineState that OCRunConfiguration.getState returns. Passing
    // null means no existing content is reused.
    RunContentDescriptor descriptor = startSession(env.getProject(), executor, (OCRunConfiguration.OCCommandLineState)state, null, env, isDevice);
    // A null descriptor, or no callback, means nothing is reported.
    if (descriptor != null && callback != null) callback.processStarted(descriptor);
  }

  @Nullable
  protected RunContentDescriptor startSession(Project project, Executor executor, OCRunConfiguration.OCCommandLineState state,
                                              RunContentDescriptor contentToReuse, ExecutionEnvironment env, boolean isDevice)
    throws ExecutionException {
    ProcessHandler handler = state.createRunProcess(state.createParameters());
    ConsoleView console = state.getConsoleBuilder().getConsole();
    // Attached before startNotify, so the console receives the process's output from the start.
    console.attachToProcess(handler);
    handler.startNotify();
    return new RunContentDescriptor(handler, env.getRunProfile().getName());
  }
}
