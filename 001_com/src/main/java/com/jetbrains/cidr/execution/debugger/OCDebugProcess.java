package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.OCAppRunParameters;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLBreakpoint;
import com.jetbrains.cidr.execution.debugger.backend.LLThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Debugs the program of a run through the configured debugger backend. Every command goes through
 * one queue, run in order on the process's own thread; a failing command ends the session with
 * its message.
 */
public class OCDebugProcess extends XDebugProcess implements DebuggerBackendDriver.Handler {
  @NotNull private final OCAppRunParameters myParameters;
  @NotNull private final TextConsoleBuilder myConsoleBuilder;
  @NotNull private final DebuggerBackendDriver myDriver;
  @NotNull private final OCBreakpointHandler myBreakpointHandler;
  private final ExecutorService myCommands = Executors.newSingleThreadExecutor();

  public OCDebugProcess(@NotNull OCAppRunParameters parameters,
                        @NotNull XDebugSession session,
                        @NotNull TextConsoleBuilder consoleBuilder) throws ExecutionException {
    super(session);
    myParameters = parameters;
    myConsoleBuilder = consoleBuilder;
    myDriver = createDriver(parameters.debuggerBackend);
    BuildConfiguration config = parameters.config;
    myDriver.start(parameters.commandLine, config == null ? null : config.getRunArchitectureId(), isRemote());
    myBreakpointHandler = createBreakpointHandler();
  }

  /**
   * The driver of the backend. The drivers come with the debugger's own job; until then a debug
   * run stops here with a message naming the backend.
   */
  @NotNull
  protected DebuggerBackendDriver createDriver(@NotNull DebuggerBackend backend) throws ExecutionException {
    throw new ExecutionException(OCBundle.message("debugger.backendNotAvailable", backend.getName()));
  }

  @NotNull
  public DebuggerBackend getDebuggerBackend() {
    return myParameters.debuggerBackend;
  }

  @NotNull
  public Project getProject() {
    return getSession().getProject();
  }

  @NotNull
  public TextConsoleBuilder getConsoleBuilder() {
    return myConsoleBuilder;
  }

  protected boolean isRemote() {
    return false;
  }

  public boolean watchpointSupported() {
    return true;
  }

  /**
   * Stopping ends the program rather than leaving it running.
   */
  public boolean isDetachDefault() {
    return false;
  }

  @NotNull
  protected OCBreakpointHandler createBreakpointHandler() {
    return new OCBreakpointHandler(this);
  }

  @NotNull
  @Override
  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return new XBreakpointHandler<?>[]{myBreakpointHandler};
  }

  @Override
  protected ProcessHandler doGetProcessHandler() {
    return myDriver.getProcessHandler();
  }

  /**
   * Loads the program; it is launched once the session is ready and breakpoints are set.
   */
  public void start() throws ExecutionException {
    postCommand(new DebuggerStartupCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        driver.load(false);
      }
    });
  }

  @Override
  public void sessionInitialized() {
    postCommand(new DebuggerStartupCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        driver.launch();
      }
    });
  }

  public void postCommand(@NotNull final DebuggerStartupCommand command) {
    if (myCommands.isShutdown()) return;
    myCommands.execute(new Runnable() {
      @Override
      public void run() {
        try {
          command.run(myDriver);
        }
        catch (ExecutionException e) {
          OCLog.LOG.info(e);
          getProcessHandler().notifyTextAvailable(e.getMessage() + "\n", ProcessOutputTypes.SYSTEM);
          getSession().stop();
        }
      }
    });
  }

  @Override
  public void resume() {
    postCommand(new DebuggerStartupCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        driver.resume();
      }
    });
  }

  /**
   * Aborts the debugger, waits for it to end, and takes no commands afterwards.
   */
  @Override
  public void stop() {
    postCommand(new DebuggerStartupCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        if (!getProcessHandler().isProcessTerminated()) driver.abort();
        waitForTermination();
      }
    });
    myCommands.shutdown();
  }

  /**
   * True once the debugger's process has ended, within a minute.
   */
  protected boolean waitForTermination() {
    return getProcessHandler().waitFor(60000);
  }

  /**
   * The debugger itself has ended.
   */
  public void exited() {
    getSession().stop();
  }

  @Override
  public void handleExited() {
    exited();
  }

  @Override
  public void handleTargetFinished(int exitCode, @Nullable String description) {
    getProcessHandler().notifyTextAvailable(OCBundle.message("debugger.targetFinished", exitCode) +
                                            (description == null ? "" : ": " + description) + "\n", ProcessOutputTypes.SYSTEM);
    getSession().stop();
  }

  @Override
  public void handleTargetTerminated() {
    getSession().stop();
  }

  /**
   * The program stopped: the session shows it suspended.
   */
  @Override
  public void handleInterrupted(@NotNull List<LLThread> threads, int index) {
    getSession().positionReached(new XSuspendContext() {
    });
  }

  /**
   * A command run on the process's queue, with the driver.
   */
  public abstract static class DebuggerStartupCommand {
    public abstract void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException;
  }

  /**
   * Sets and removes line breakpoints through the process's command queue.
   */
  public static class OCBreakpointHandler extends XBreakpointHandler<XLineBreakpoint<XBreakpointProperties>> {
    @NotNull private final OCDebugProcess myProcess;
    private final Map<XLineBreakpoint<XBreakpointProperties>, List<Integer>> myIds =
      new ConcurrentHashMap<XLineBreakpoint<XBreakpointProperties>, List<Integer>>();

    public OCBreakpointHandler(@NotNull OCDebugProcess process) {
      super(OCLineBreakpointType.class);
      myProcess = process;
    }

    @Override
    public void registerBreakpoint(@NotNull final XLineBreakpoint<XBreakpointProperties> breakpoint) {
      myProcess.postCommand(new DebuggerStartupCommand() {
        @Override
        public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
          List<Integer> ids = new ArrayList<Integer>();
          for (LLBreakpoint each : driver.addBreakpoint(breakpoint.getPresentableFilePath(), breakpoint.getLine(), breakpoint.getCondition())) {
            ids.add(each.getId());
          }
          myIds.put(breakpoint, ids);
        }
      });
    }

    @Override
    public void unregisterBreakpoint(@NotNull final XLineBreakpoint<XBreakpointProperties> breakpoint, boolean temporary) {
      myProcess.postCommand(new DebuggerStartupCommand() {
        @Override
        public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
          List<Integer> ids = myIds.remove(breakpoint);
          if (ids != null) driver.removeCodepoints(ids);
        }
      });
    }
  }
}
