/*
 * Debugs an app in the iOS simulator by attaching to the simulator process's PID. The debugger's
 * process handler and a simulator process handler are linked both ways. Output from the simulator
 * goes to the debugger console, starting the debugger starts the simulator, and destroying or
 * detaching either one does the same to the other. The simulator handler is held back from being
 * destroyed until waitForTermination() lets it go.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.execution.IPhoneSimulatorProcessHandler;
import com.jetbrains.cidr.execution.OCAppRunParameters;

import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;

public class IPhoneSimulatorDebugProcess extends OCAttachedDebugProcess {
  /**
   * In unit test mode, a system property with this name overrides the PID to attach to.
   */
  static final String TEST_PID = "test.cidr.debugger.pid";

  private final IPhoneSimulatorProcessHandler mySimulatorProcessHandler;
  /**
   * Starts with no permits. beforeDestroyOrDetach() blocks on it until waitForTermination()
   * releases one after the debugger has terminated.
   */
  private final Semaphore myProceedWithKillingSemaphore = new Semaphore(0);

  public IPhoneSimulatorDebugProcess(@NotNull OCAppRunParameters parameters,
                                     @NotNull final XDebugSession session,
                                     @NotNull TextConsoleBuilder consoleBuilder) throws ExecutionException {
    super(parameters, session, consoleBuilder);
    final ProcessHandler debuggerProcessHandler = getProcessHandler();
    mySimulatorProcessHandler = new IPhoneSimulatorProcessHandler(parameters, true) {
      @Override
      protected void beforeDestroyOrDetach() {
        try {
          // If interrupted, the wait is logged and destruction goes ahead without the permit.
          myProceedWithKillingSemaphore.acquire();
        } catch (InterruptedException e) {
          OCLog.LOG.info(e);
        }
      }
    };
    mySimulatorProcessHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        debuggerProcessHandler.notifyTextAvailable(event.getText(), outputType);
      }

      @Override
      public void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
        if (willBeDestroyed) {
          debuggerProcessHandler.destroyProcess();
        }
        else {
          debuggerProcessHandler.detachProcess();
        }
      }
    });
    debuggerProcessHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void startNotified(ProcessEvent event) {
        mySimulatorProcessHandler.startNotify();
      }

      @Override
      public void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
        if (willBeDestroyed) {
          mySimulatorProcessHandler.destroyProcess();
        }
        else {
          mySimulatorProcessHandler.detachProcess();
        }
      }
    });
  }

  @Override
  protected boolean waitForTermination() {
    // The simulator is released only after the debugger side has terminated. The result is then
    // whether the simulator handler finished too.
    if (!super.waitForTermination()) {
      return false;
    }
    myProceedWithKillingSemaphore.release();
    return mySimulatorProcessHandler.waitFor();
  }

  @Override
  protected int getPidToAttachTo() throws ExecutionException {
    int pid = mySimulatorProcessHandler.getPID();
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      String testPID = System.getProperty(TEST_PID);
      if (testPID != null) {
        // A property value that is not numeric makes Integer.valueOf throw NumberFormatException.
        pid = Integer.valueOf(testPID);
      }
    }
    return pid;
  }

  public IPhoneSimulatorProcessHandler getSimulatorProcessHandlerInTests() {
    return mySimulatorProcessHandler;
  }
}
