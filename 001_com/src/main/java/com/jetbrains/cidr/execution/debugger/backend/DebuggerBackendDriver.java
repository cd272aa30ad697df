package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceDebugInfo;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drives one debugger process for one debug session: commands go in through the methods, and what
 * the debugged program does comes back through the Handler.
 */
public abstract class DebuggerBackendDriver {
  /**
   * Told about the debugged program's state changes, on the driver's reading thread.
   */
  public interface Handler {
    void handleInterrupted(@NotNull List<LLThread> threads, int currentThreadIndex);

    void handleTargetFinished(int exitCode, @Nullable String description);

    void handleTargetTerminated();

    void handleExited();
  }

  @NotNull private final Handler myHandler;

  protected DebuggerBackendDriver(@NotNull Handler handler) {
    myHandler = handler;
  }

  /**
   * The debugger's own process; its output is the session's console.
   */
  @NotNull
  public abstract ProcessHandler getProcessHandler();

  /**
   * Starts the debugger for the program the command line runs.
   */
  public abstract void start(@NotNull GeneralCommandLine targetCommandLine, @Nullable String architectureId, boolean isRemote)
    throws ExecutionException;

  /**
   * Loads the program; for attaching, without starting it.
   */
  public abstract void load(boolean forAttach) throws ExecutionException;

  public abstract void loadForRemote(@NotNull AMDeviceDebugInfo debugInfo, @NotNull String buildPath) throws ExecutionException;

  public abstract void launch() throws ExecutionException;

  public abstract void attachTo(int pid) throws ExecutionException;

  public abstract void resumeIfNeededAfterAttach() throws ExecutionException;

  public abstract boolean resume() throws ExecutionException;

  public abstract boolean abort() throws ExecutionException;

  public abstract List<LLBreakpoint> addBreakpoint(String path, int line, @Nullable String condition) throws ExecutionException;

  public abstract void removeCodepoints(@NotNull Collection<Integer> ids) throws ExecutionException;

  protected void handleInterrupted(@NotNull List<LLThread> threads, int currentThreadIndex) {
    myHandler.handleInterrupted(threads, currentThreadIndex);
  }

  protected void handleTargetFinished(int exitCode, @Nullable String description) {
    myHandler.handleTargetFinished(exitCode, description);
  }

  protected void handleTargetTerminated() {
    myHandler.handleTargetTerminated();
  }

  protected void handleExited() {
    myHandler.handleExited();
  }
}
