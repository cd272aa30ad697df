/*
 * Attaches the debugger to a chosen running macOS process given by a ProcessInfo. Run parameters
 * are built from the process's command line with no build configuration. It uses a
 * PendingBreakpointsHandler, whose breakpoints are registered once the attach succeeds, and ending
 * the session detaches by default instead of killing the process.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.OCAppRunParameters;

import org.jetbrains.annotations.NotNull;

public class OCAttachedMacOSDebugProcess extends OCAttachedDebugProcess {
  private final int myPid;
  /**
   * Assigned by createBreakpointHandler() and used in handleAttachSucceeded().
   */
  private PendingBreakpointsHandler myBreakpointHandler;

  public OCAttachedMacOSDebugProcess(@NotNull ProcessInfo processInfo,
                                     @NotNull XDebugSession session,
                                     @NotNull TextConsoleBuilder builder) throws ExecutionException {
    super(createRunParameters(processInfo),
          session, builder);
    myPid = processInfo.getPid();
  }

  @Override
  public boolean isDetachDefault() {
    // The process was not started by the debugger, so ending the session detaches from it by
    // default.
    return true;
  }

  @Override
  public void handleAttachSucceeded(int pid) {
    // Pending breakpoints are registered before the base class handles the successful attach.
    myBreakpointHandler.registerPendingBreakpoints();
    super.handleAttachSucceeded(pid);
  }

  @NotNull
  @Override
  protected OCBreakpointHandler createBreakpointHandler() {
    myBreakpointHandler = new PendingBreakpointsHandler(this);
    return myBreakpointHandler;
  }

  @NotNull
  private static OCAppRunParameters createRunParameters(@NotNull ProcessInfo processInfo) {
    // No build configuration is passed. The command line comes from the process's command, and the
    // debugger is the one available in the debugger settings.
    final OCAppRunParameters result = new OCAppRunParameters(null, new GeneralCommandLine(processInfo.getCommand()),
                                                             OCDebuggerSettings.getInstance().getDebugger().getAvailable(),
                                                             false,
                                                             false);
    return result;
  }

  @Override
  protected int getPidToAttachTo() throws ExecutionException {
    return myPid;
  }
}
