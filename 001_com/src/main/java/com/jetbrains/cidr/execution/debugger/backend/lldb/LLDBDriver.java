package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.util.Function;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotSetBreakpointException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLBreakpoint;
import com.jetbrains.cidr.execution.debugger.backend.LLFrame;
import com.jetbrains.cidr.execution.debugger.backend.LLSymbolicBreakpoint;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.LLWatchpoint;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceDebugInfo;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drives LLDB through its front end, a native program that ships with the product; where it is not
 * installed the driver does not start, and GDB debugs instead.
 */
public class LLDBDriver extends DebuggerBackendDriver {
  public LLDBDriver(@NotNull Handler handler) {
    super(handler);
  }

  private static ExecutionException notAvailable() {
    return new ExecutionException(OCBundle.message("debugger.backendNotAvailable", DebuggerBackend.LLDB.getName()));
  }

  @NotNull
  public ProcessHandler getProcessHandler() {
    throw new IllegalStateException(notAvailable().getMessage());
  }

  public void start(@NotNull GeneralCommandLine targetCommandLine, @Nullable String architectureId, boolean isRemote) throws ExecutionException {
    throw notAvailable();
  }

  public void load(boolean forAttach) throws ExecutionException {
    throw notAvailable();
  }

  public void loadForRemote(@NotNull AMDeviceDebugInfo debugInfo, @NotNull String buildPath) throws ExecutionException {
    throw notAvailable();
  }

  public void launch() throws ExecutionException {
    throw notAvailable();
  }

  public void attachTo(int pid) throws ExecutionException {
    throw notAvailable();
  }

  public void detach() throws ExecutionException {
    throw notAvailable();
  }

  public void resumeIfNeededAfterAttach() throws ExecutionException {
    throw notAvailable();
  }

  public boolean resume() throws ExecutionException {
    throw notAvailable();
  }

  public boolean interrupt() throws ExecutionException {
    throw notAvailable();
  }

  public void stepOver() throws ExecutionException {
    throw notAvailable();
  }

  public void stepInto() throws ExecutionException {
    throw notAvailable();
  }

  public void stepOut() throws ExecutionException {
    throw notAvailable();
  }

  public boolean abort() throws ExecutionException {
    throw notAvailable();
  }

  public List<LLBreakpoint> addBreakpoint(String path, int line, @Nullable String condition) throws ExecutionException {
    throw notAvailable();
  }

  @NotNull
  public LLSymbolicBreakpoint addSymbolicBreakpoint(String name) throws ExecutionException {
    throw notAvailable();
  }

  @NotNull
  public LLWatchpoint addWatchpoint(int threadId, int frameNumber, LLValue value, String expr, LLWatchpoint.Lifetime lifetime,
                                    LLWatchpoint.AccessType accessType) throws ExecutionException {
    throw notAvailable();
  }

  public void removeCodepoints(@NotNull Collection<Integer> ids) throws ExecutionException {
    throw notAvailable();
  }

  @NotNull
  public List<LLFrame> getFrames(int threadId) throws ExecutionException {
    throw notAvailable();
  }

  @NotNull
  public List<LLValue> getVariables(int threadId, int frameNumber) throws ExecutionException {
    throw notAvailable();
  }

  @NotNull
  public List<LLValue> getVariableChildren(LLValue variable) throws ExecutionException {
    throw notAvailable();
  }

  public List<LLValue> getVariableChildrenRange(LLValue variable, int offset, int count) throws ExecutionException {
    throw notAvailable();
  }

  public int getChildrenCount(LLValue variable) throws ExecutionException {
    throw notAvailable();
  }

  @NotNull
  public LLValue evaluate(int threadId, int frameNumber, String expression) throws ExecutionException {
    throw notAvailable();
  }

  public List<LLValue> arraySlice(int threadId, int frameNumber, LLValue var, int offset, int count,
                                  @Nullable Function<Void, Boolean> expired) throws ExecutionException {
    throw notAvailable();
  }

  public void handleCompletion(String command, int pos, List<String> completions) throws ExecutionException {
    throw notAvailable();
  }
}
