/*
 * Base for debug processes that attach to an already running process. start() queues a command
 * that loads the debugger. sessionInitialized() queues the attach to the PID that the subclass
 * supplies, then resumes if needed. Both go through postCommand, so loading is queued before
 * attaching.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.OCAppRunParameters;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;

import org.jetbrains.annotations.NotNull;

public abstract class OCAttachedDebugProcess extends OCDebugProcess {
  public OCAttachedDebugProcess(@NotNull OCAppRunParameters parameters,
                                @NotNull XDebugSession session,
                                @NotNull TextConsoleBuilder consoleBuilder) throws ExecutionException {
    super(parameters, session, consoleBuilder);
  }

  @Override
  public void start() throws ExecutionException {
    postCommand(new DebuggerStartupCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        // Called with true, unlike the remote load used for devices.
        driver.load(true);
      }
    });
  }

  @Override
  public void sessionInitialized() {
    postCommand(new DebuggerStartupCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        // The PID is read only when this command runs, so a subclass can get it from a process
        // that was started in the meantime.
        int pid = getPidToAttachTo();
        driver.attachTo(pid);
        driver.resumeIfNeededAfterAttach();
      }
    });
  }

  protected abstract int getPidToAttachTo() throws ExecutionException;

}
