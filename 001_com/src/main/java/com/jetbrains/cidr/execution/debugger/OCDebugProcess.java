/*
 * Connects an XDebug session to a debugger backend driver. The constructor picks and starts the
 * driver. Every user action, breakpoint change and console line becomes a DebuggerCommand on one
 * single-thread executor, so each reaches the driver in posting order. The driver answers through
 * the Handler methods, and a stop becomes a suspend context built on that same queue. The three
 * breakpoint handlers share myCodepoints, which maps the debugger's numbers back to session
 * breakpoints. stop posts a final command and shuts the queue.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.console.LanguageConsoleViewImpl;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.runners.ConsoleExecuteActionHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.ui.DebuggerIcons;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.OCAppRunParameters;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotSetBreakpointException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLBreakpoint;
import com.jetbrains.cidr.execution.debugger.backend.LLFrame;
import com.jetbrains.cidr.execution.debugger.backend.LLThread;
import com.jetbrains.cidr.execution.debugger.backend.LLWatchpoint;
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver;
import com.jetbrains.cidr.execution.debugger.backend.gdb.lang.GDBLanguage;
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver;
import com.jetbrains.cidr.execution.debugger.backend.lldb.lang.LLDBLanguage;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Debugs the program of a run through the configured debugger backend. Every command goes through
 * one queue, run in order on the process's own thread; a failing start-up command ends the session
 * with its message, any other failing command is rejected with it.
 */
public class OCDebugProcess extends XDebugProcess implements DebuggerBackendDriver.Handler {
  /**
   * The debugger's own console output, told apart from the program's.
   */
  public static final Key DEBUGGER_OUTPUT = new Key("debugger");
  /**
   * Tags the document of a debug console with the hash code of its process.
   */
  public static final Key<Integer> DEBUG_PROCESS_KEY = Key.create("OCDebugProcess");
  @NotNull private final OCAppRunParameters myParameters;
  @NotNull private final TextConsoleBuilder myConsoleBuilder;
  @NotNull private final DebuggerBackendDriver myDriver;
  @NotNull private final OCBreakpointHandler myBreakpointHandler;
  @NotNull private final OCWatchpointHandler myWatchpointHandler;
  @NotNull private final OCExceptionBreakpointHandler myExceptionBreakpointHandler;
  /**
   * The breakpoints and watchpoints by the debugger's numbers, to tell which one stopped the program.
   */
  private final Map<Integer, XBreakpoint<?>> myCodepoints = new ConcurrentHashMap<Integer, XBreakpoint<?>>();
  /**
   * A single thread, so commands never overlap and run in posting order. stop shuts it down, after
   * which postCommand rejects new commands.
   */
  private final ExecutorService myCommands = Executors.newSingleThreadExecutor();

  public OCDebugProcess(@NotNull OCAppRunParameters parameters,
                        @NotNull XDebugSession session,
                        @NotNull TextConsoleBuilder consoleBuilder) throws ExecutionException {
    super(session);
    myParameters = parameters;
    myConsoleBuilder = consoleBuilder;
    // The driver is created and started here, before any command can be posted. A null build
    // configuration passes no run architecture.
    myDriver = createDriver(parameters.debuggerBackend);
    BuildConfiguration config = parameters.config;
    myDriver.start(parameters.commandLine, config == null ? null : config.getRunArchitectureId(), isRemote());
    myBreakpointHandler = createBreakpointHandler();
    myWatchpointHandler = new OCWatchpointHandler(this);
    myExceptionBreakpointHandler = new OCExceptionBreakpointHandler(this);
  }

  /**
   * The driver of the backend: GDB here, LLDB through its front end.
   */
  @NotNull
  protected DebuggerBackendDriver createDriver(@NotNull DebuggerBackend backend) throws ExecutionException {
    // Any backend other than LLDB gets the GDB driver.
    return backend == DebuggerBackend.LLDB ? new LLDBDriver(this) : new GDBDriver(this);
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
  @Override
  public XDebuggerEditorsProvider getEditorsProvider() {
    return new OCDebuggerEditorsProvider();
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
    // Protected so that subclasses can supply their own line breakpoint handler. It is created
    // after the driver has started.
    return new OCBreakpointHandler(this);
  }

  @NotNull
  @Override
  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return new XBreakpointHandler<?>[]{myBreakpointHandler, myWatchpointHandler, myExceptionBreakpointHandler};
  }

  /**
   * The session's console: the program's output and the debugger's messages, not the debugger's
   * own replies. It ends with the debugger.
   */
  @Override
  protected ProcessHandler doGetProcessHandler() {
    return new ConsoleProcessHandler();
  }

  private class ConsoleProcessHandler extends ProcessHandler {
    @NotNull private final ProcessHandler myDebugger = myDriver.getProcessHandler();

    private ConsoleProcessHandler() {
      // The console handler reports termination, with the debugger's exit code, only when the
      // debugger's own process ends.
      myDebugger.addProcessListener(new ProcessAdapter() {
        @Override
        public void processTerminated(ProcessEvent event) {
          notifyProcessTerminated(event.getExitCode());
        }
      });
    }

    @Override
    public void startNotify() {
      super.startNotify();
      // The debugger's handler starts notifying together with this one, once the session starts
      // the console.
      myDebugger.startNotify();
    }

    @Override
    protected void destroyProcessImpl() {
      // Destroying or detaching the console acts on the debugger's process, and the listener above
      // then reports the end.
      myDebugger.destroyProcess();
    }

    @Override
    protected void detachProcessImpl() {
      myDebugger.detachProcess();
    }

    @Override
    public boolean detachIsDefault() {
      return isDetachDefault();
    }

    @Override
    public OutputStream getProcessInput() {
      // Only the GDB driver supplies an input stream for the program; with the other driver there
      // is none.
      return myDriver instanceof GDBDriver ? ((GDBDriver)myDriver).getProcessInput() : null;
    }
  }

  /**
   * The debugger's console: a line of the debugger's language, tagged with this process for
   * completion; a line typed there runs as the debugger's command, in turn with the others.
   */
  @NotNull
  @Override
  public ExecutionConsole createConsole() {
    LanguageConsoleImpl console = new LanguageConsoleImpl(getProject(), getDebuggerBackend().getName(),
                                                          getDebuggerBackend() == DebuggerBackend.LLDB ? LLDBLanguage.INSTANCE : GDBLanguage.INSTANCE);
    // The stored value is hashCode(), an int, so completion code compares it with a process's hash
    // code rather than holding the process.
    console.getEditorDocument().putUserData(DEBUG_PROCESS_KEY, hashCode());
    console.setExecuteHandler(new ConsoleExecuteActionHandler(getProcessHandler(), false) {
      @Override
      protected void processLine(final String line) {
        // A typed line waits behind the commands already posted. If it cannot run, the reason is
        // printed to the console as debugger output.
        postCommand(new DebuggerCommand() {
          @Override
          public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
            driver.executeConsoleCommand(line);
          }

          @Override
          public void rejected(@NotNull String reason) {
            handleDebuggerOutput(reason + "\n");
          }
        });
      }
    });
    return new LanguageConsoleViewImpl(console);
  }

  /**
   * The PSI element at the position, or null.
   */
  @Nullable
  public static PsiElement getContextElement(@Nullable XSourcePosition position, @NotNull Project project) {
    if (position == null) return null;
    PsiFile file = PsiManager.getInstance(project).findFile(position.getFile());
    // findElementAt uses the position's character offset. A file without PSI gives null.
    return file == null ? null : file.findElementAt(position.getOffset());
  }

  /**
   * Completes the console's line up to the caret with what the debugger offers.
   */
  public void handleConsoleCompletion(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    String text = parameters.getOriginalFile().getText();
    // Clamped to the text length. Example: text "break ma" with offset 8 sends "break ma" and
    // cursor position 8, and a larger offset also takes the whole text.
    String command = text.substring(0, Math.min(parameters.getOffset(), text.length()));
    List<String> completions = new ArrayList<String>();
    try {
      // Called directly on the caller's thread, not through the queue. On failure, whatever
      // variants were filled in so far are still offered.
      myDriver.handleCompletion(command, command.length(), completions);
    }
    catch (ExecutionException e) {
      OCDebuggerLog.LOG.debug(e);
    }
    // The variants are whole lines, matched against the whole line typed.
    for (String each : completions) result.withPrefixMatcher(command).addElement(LookupElementBuilder.create(each));
  }

  /**
   * Loads the program; it is launched once the session is ready and breakpoints are set.
   */
  public void start() throws ExecutionException {
    postCommand(new DebuggerStartupCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        // A startup command, so a failing load prints its message and stops the session.
        driver.load(false);
      }
    });
  }

  @Override
  public void sessionInitialized() {
    postCommand(new DebuggerStartupCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        // Queued behind every command posted before it, load from start included.
        driver.launch();
      }
    });
  }

  public void postCommand(@NotNull final DebuggerCommand command) {
    // Once stop has shut the queue, the command is rejected at once with the exited message
    // instead of reaching the executor.
    if (myCommands.isShutdown()) {
      command.rejected(OCBundle.message("debug.command.error.exited"));
      return;
    }
    myCommands.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Runs on the queue's thread. An ExecutionException from a startup command prints its
          // message as system output and stops the session; from any other command it goes to
          // rejected.
          command.run(myDriver);
        }
        catch (ExecutionException e) {
          OCLog.LOG.info(e);
          if (command instanceof DebuggerStartupCommand) {
            getProcessHandler().notifyTextAvailable(e.getMessage() + "\n", ProcessOutputTypes.SYSTEM);
            getSession().stop();
          }
          else {
            command.rejected(e.getMessage());
          }
        }
        catch (RuntimeException e) {
          // Unexpected runtime failures are logged as errors and rejected for every command kind,
          // startup commands included, without stopping the session. String.valueOf turns a null
          // message into "null".
          OCDebuggerLog.LOG.error(e);
          command.rejected(String.valueOf(e.getMessage()));
        }
      }
    });
  }

  @Override
  public void resume() {
    postCommand(new DebuggerCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        driver.resume();
      }
    });
  }

  public void startStepOver() {
    postCommand(new DebuggerCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        driver.stepOver();
      }
    });
  }

  public void startStepInto() {
    postCommand(new DebuggerCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        driver.stepInto();
      }
    });
  }

  public void startStepOut() {
    postCommand(new DebuggerCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        driver.stepOut();
      }
    });
  }

  public void startPausing() {
    postCommand(new DebuggerCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        // Pausing is an interrupt; the resulting stop comes back through handleInterrupted.
        driver.interrupt();
      }
    });
  }

  /**
   * Ends the program (or detaches from it when that is the default), then the debugger, and takes
   * no commands afterwards.
   */
  @Override
  public void stop() {
    // A startup command, so a failure here also stops the session. It is posted before the
    // shutdown, so it still runs, after every command already queued.
    postCommand(new DebuggerStartupCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        try {
          // There is nothing to end when the console process has already terminated or the driver
          // reports the program finished.
          if (!getProcessHandler().isProcessTerminated() && driver.getState() != DebuggerBackendDriver.TargetState.FINISHED) {
            if (isDetachDefault()) driver.detach();
            else driver.abort();
          }
        }
        finally {
          // Inside finally, so the debugger's process is destroyed and waited for even when detach
          // or abort throws.
          getProcessHandler().destroyProcess();
          waitForTermination();
        }
      }
    });
    // shutdown lets queued commands finish, this one included, but refuses new ones; postCommand
    // checks isShutdown to reject them.
    myCommands.shutdown();
  }

  /**
   * True once the debugger's process has ended, within a minute.
   */
  protected boolean waitForTermination() {
    // 60000 ms is one minute. The result is false when the debugger's process is still running by
    // then.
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
    // The debugger's exit, the program's end, its termination and a failing startup command each
    // end the debug session through getSession().stop().
    exited();
  }

  @Override
  public void handleTargetFinished(int exitCode, @Nullable String description) {
    // The exit code goes into the bundle message, and a description, when given, follows after a
    // colon.
    getProcessHandler().notifyTextAvailable(OCBundle.message("debugger.targetFinished", exitCode) +
                                            (description == null ? "" : ": " + description) + "\n", ProcessOutputTypes.SYSTEM);
    getSession().stop();
  }

  @Override
  public void handleTargetTerminated() {
    getSession().stop();
  }

  @Override
  public void handleInterrupted(@NotNull List<LLThread> threads, int index) {
    stopped(null, threads, index, null);
  }

  @Override
  public void handleBreakpoint(int number, @NotNull List<LLThread> threads, int index) {
    // A number not in the map, such as one set from the debugger console, gives a null breakpoint,
    // and the stop is then shown as a plain position.
    stopped(myCodepoints.get(number), threads, index, null);
  }

  @Override
  public void handleWatchpoint(int number, @NotNull List<LLThread> threads, int index) {
    stopped(myCodepoints.get(number), threads, index, null);
  }

  @Override
  public void handleSignal(@NotNull List<LLThread> threads, int index, @NotNull String signal, @NotNull String meaning) {
    // A signal stop carries the signal's name and meaning as the cause, which only the top frame
    // of the stopped thread receives.
    stopped(null, threads, index, new OCSuspensionCause(signal, meaning));
  }

  /**
   * A watchpoint's variable went out of scope: the debugger dropped it, and so does the session.
   * The debugger stopped the program there; it goes on, as no stop was asked for.
   */
  @Override
  public void handleWatchpointScope(int number) {
    // Removed from the map first, so the watchpoint handler's unregister, if the manager's removal
    // calls it, finds no codepoint and sends no removal to the debugger.
    XBreakpoint<?> watchpoint = myCodepoints.remove(number);
    getProcessHandler().notifyTextAvailable("Watchpoint " + number + " deleted: its frame has ended\n", ProcessOutputTypes.SYSTEM);
    if (watchpoint != null) XDebuggerManager.getInstance(getProject()).getBreakpointManager().removeBreakpoint(watchpoint);
    // The resume is queued behind any command already posted.
    resume();
  }

  @Override
  public void handleRunning() {
  }

  @Override
  public void handleAttachSucceeded(int pid) {
    getProcessHandler().notifyTextAvailable("Attached to process " + pid + "\n", ProcessOutputTypes.SYSTEM);
  }

  @Override
  public void handleTargetOutput(@NotNull String text, @NotNull Key outputType) {
    getProcessHandler().notifyTextAvailable(text, outputType);
  }

  @Override
  public void handleDebuggerOutput(@NotNull String text) {
    getProcessHandler().notifyTextAvailable(text, DEBUGGER_OUTPUT);
  }

  @Override
  public void handlePrompt(@Nullable String prompt) {
  }

  /**
   * The program stopped: its stack is read on the process's queue (the driver's own queue is
   * the one telling), then the session shows it suspended, at the breakpoint when one stopped it.
   */
  private void stopped(@Nullable final XBreakpoint<?> breakpoint, @NotNull final List<LLThread> threads, final int index,
                       @Nullable final OCSuspensionCause cause) {
    // An implicit command: its rejected does nothing, so a failure here is only logged.
    postCommand(new DebuggerImplicitCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        // index selects the thread that stopped. Only that thread's frames are read now; the
        // others are read later by computeStackFrames.
        LLThread thread = threads.get(index);
        List<XExecutionStack> stacks = new ArrayList<XExecutionStack>();
        OCExecutionStack active = null;
        for (LLThread each : threads) {
          // An identity comparison is enough, as thread is itself an element of the same list.
          OCExecutionStack stack = new OCExecutionStack(each, each == thread ? driver.getFrames(each.getId()) : null, cause);
          stacks.add(stack);
          if (each == thread) active = stack;
        }
        OCSuspendContext context = new OCSuspendContext(active, stacks);
        // With no breakpoint, or when breakpointReached returns false, the session is told about a
        // plain position stop instead.
        if (breakpoint == null || !getSession().breakpointReached(breakpoint, null, context)) {
          getSession().positionReached(context);
        }
      }
    });
  }

  private class OCSuspendContext extends XSuspendContext {
    @NotNull private final OCExecutionStack myActive;
    @NotNull private final List<XExecutionStack> myStacks;

    /**
     * active is never null here, because the stopped thread is always one of the listed threads.
     */
    private OCSuspendContext(@NotNull OCExecutionStack active, @NotNull List<XExecutionStack> stacks) {
      myActive = active;
      myStacks = stacks;
    }

    @Override
    public XExecutionStack getActiveExecutionStack() {
      return myActive;
    }

    @Override
    public XExecutionStack[] getExecutionStacks() {
      return myStacks.toArray(new XExecutionStack[myStacks.size()]);
    }
  }

  /**
   * The frames of one thread. Those of the stopped thread are read at the stop; the others' when
   * asked for.
   */
  private class OCExecutionStack extends XExecutionStack {
    @NotNull private final LLThread myThread;
    /**
     * Volatile because computeStackFrames sets it on the queue thread while getTopFrame reads it
     * from other threads.
     */
    @Nullable private volatile List<OCStackFrame> myFrames;
    @Nullable private final OCSuspensionCause myCause;

    private OCExecutionStack(@NotNull LLThread thread, @Nullable List<LLFrame> frames, @Nullable OCSuspensionCause cause) {
      super(thread.toString());
      myThread = thread;
      myCause = cause;
      // The stopped thread's frames are built at once, so getTopFrame has a frame without another
      // call to the driver.
      if (frames != null) myFrames = createFrames(frames);
    }

    /**
     * Built from the far end inward, as a frame with no source borrows its next frame's position.
     */
    private List<OCStackFrame> createFrames(List<LLFrame> frames) {
      OCStackFrame[] result = new OCStackFrame[frames.size()];
      OCStackFrame next = null;
      // Example: three frames are built as 2, then 1 with 2 as its next, then 0 with 1 as its
      // next. Only frame 0 receives the cause.
      for (int i = frames.size() - 1; i >= 0; i--) {
        next = result[i] = new OCStackFrame(OCDebugProcess.this, myThread.getId(), frames.get(i), next, i == 0 ? myCause : null);
      }
      List<OCStackFrame> list = new ArrayList<OCStackFrame>();
      Collections.addAll(list, result);
      return list;
    }

    @Override
    public XStackFrame getTopFrame() {
      List<OCStackFrame> frames = myFrames;
      // Null until the frames are loaded, or when the thread has no frames.
      return frames == null || frames.isEmpty() ? null : frames.get(0);
    }

    @Override
    public void computeStackFrames(final int firstFrameIndex, final XStackFrameContainer container) {
      postCommand(new DebuggerCommand() {
        @Override
        public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
          // Loaded once per stack and reused by later calls. The read runs on the queue, in turn
          // with the other commands.
          if (myFrames == null) myFrames = createFrames(driver.getFrames(myThread.getId()));
          List<OCStackFrame> frames = myFrames;
          // A firstFrameIndex past the end gives an empty sublist. true marks the list as
          // complete, and a container the UI has dropped receives nothing.
          if (!container.isObsolete()) container.addStackFrames(frames.subList(Math.min(firstFrameIndex, frames.size()), frames.size()), true);
        }

        @Override
        public void rejected(@NotNull String reason) {
          container.errorOccurred(reason);
        }
      });
    }
  }

  /**
   * A command run on the process's queue, with the driver; told the reason when it cannot run.
   */
  public abstract static class DebuggerCommand {
    public abstract void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException;

    /**
     * Does nothing by default, so a command without its own handling loses the reason.
     */
    public void rejected(@NotNull String reason) {
    }
  }

  /**
   * A command the user did not ask for (filling the frames and values views); its failure is only
   * logged.
   */
  public abstract static class DebuggerImplicitCommand extends DebuggerCommand {
  }

  /**
   * A command that starts or ends the debugger: its failure ends the session.
   */
  public abstract static class DebuggerStartupCommand extends DebuggerCommand {
  }

  /**
   * Sets and removes line breakpoints through the process's command queue. One the debugger cannot
   * set is shown as invalid with its reason.
   */
  public static class OCBreakpointHandler extends XBreakpointHandler<XLineBreakpoint<XBreakpointProperties>> {
    @NotNull private final OCDebugProcess myProcess;
    /**
     * addBreakpoint returns a list, so one line breakpoint can hold several debugger numbers; all
     * of them are removed together.
     */
    private final Map<XLineBreakpoint<XBreakpointProperties>, List<Integer>> myIds =
      new ConcurrentHashMap<XLineBreakpoint<XBreakpointProperties>, List<Integer>>();

    public OCBreakpointHandler(@NotNull OCDebugProcess process) {
      super(OCLineBreakpointType.class);
      myProcess = process;
    }

    @Override
    public void registerBreakpoint(@NotNull final XLineBreakpoint<XBreakpointProperties> breakpoint) {
      myProcess.postCommand(new DebuggerCommand() {
        @Override
        public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
          List<Integer> ids = new ArrayList<Integer>();
          try {
            // Each number goes into the shared codepoint map, so a hit with that number resolves
            // to this breakpoint.
            for (LLBreakpoint each : driver.addBreakpoint(breakpoint.getPresentableFilePath(), breakpoint.getLine(), breakpoint.getCondition())) {
              ids.add(each.getId());
              myProcess.myCodepoints.put(each.getId(), breakpoint);
            }
            myIds.put(breakpoint, ids);
            // A null icon and message give the breakpoint its normal presentation.
            myProcess.getSession().updateBreakpointPresentation(breakpoint, null, null);
          }
          catch (DBCannotSetBreakpointException e) {
            // Any other ExecutionException reaches postCommand, which also calls rejected, so both
            // cases mark the breakpoint invalid.
            rejected(e.getMessage());
          }
        }

        @Override
        public void rejected(@NotNull String reason) {
          myProcess.getSession().updateBreakpointPresentation(breakpoint, DebuggerIcons.DISABLED_EXCEPTION_BREAKPOINT_ICON, reason);
        }
      });
    }

    @Override
    public void unregisterBreakpoint(@NotNull final XLineBreakpoint<XBreakpointProperties> breakpoint, boolean temporary) {
      myProcess.postCommand(new DebuggerCommand() {
        @Override
        public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
          // A breakpoint that never got numbers, or failed to set, has nothing to remove.
          List<Integer> ids = myIds.remove(breakpoint);
          if (ids != null) {
            for (Integer each : ids) myProcess.myCodepoints.remove(each);
            driver.removeCodepoints(ids);
          }
        }
      });
    }
  }

  /**
   * Sets watchpoints on the value the user chose, in the frame it was shown in; removes them when
   * the user does.
   */
  private static class OCWatchpointHandler extends XBreakpointHandler<XBreakpoint<OCWatchpointType.OCWatchpointProperties>> {
    @NotNull private final OCDebugProcess myProcess;
    private final Map<XBreakpoint<OCWatchpointType.OCWatchpointProperties>, Integer> myIds =
      new ConcurrentHashMap<XBreakpoint<OCWatchpointType.OCWatchpointProperties>, Integer>();

    private OCWatchpointHandler(@NotNull OCDebugProcess process) {
      super(OCWatchpointType.class);
      myProcess = process;
    }

    @Override
    public void registerBreakpoint(@NotNull final XBreakpoint<OCWatchpointType.OCWatchpointProperties> watchpoint) {
      final OCWatchpointType.OCWatchpointProperties properties = watchpoint.getProperties();
      // A watchpoint belongs to the run it was made in.
      if (properties == null || properties.getDebugProcess() != myProcess) return;
      // The value is tied to the frame selected in the session at registration; without a selected
      // OCStackFrame, no watchpoint is set.
      final XStackFrame frame = myProcess.getSession().getCurrentStackFrame();
      if (!(frame instanceof OCStackFrame)) return;
      myProcess.postCommand(new DebuggerCommand() {
        @Override
        public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
          OCStackFrame ocFrame = (OCStackFrame)frame;
          try {
            // The thread id and frame number locate the value; lifetime and access type are passed
            // on as the properties hold them.
            LLWatchpoint result = driver.addWatchpoint(ocFrame.getThreadId(), ocFrame.getFrameNumber(), properties.getLLValue(), properties.getExpr(),
                                                       properties.getLifetime(), properties.getAccessType());
            myIds.put(watchpoint, result.getId());
            myProcess.myCodepoints.put(result.getId(), watchpoint);
            myProcess.getProcessHandler().notifyTextAvailable("Watchpoint " + result.getId() + ": " + result.getExpression() + "\n", ProcessOutputTypes.SYSTEM);
          }
          catch (DBCannotSetBreakpointException e) {
            rejected(e.getMessage());
          }
        }

        @Override
        public void rejected(@NotNull String reason) {
          myProcess.getProcessHandler().notifyTextAvailable("Cannot set watchpoint on " + properties.getExpr() + ": " + reason + "\n", ProcessOutputTypes.SYSTEM);
        }
      });
    }

    @Override
    public void unregisterBreakpoint(@NotNull final XBreakpoint<OCWatchpointType.OCWatchpointProperties> watchpoint, boolean temporary) {
      final Integer id = myIds.remove(watchpoint);
      // A watchpoint missing from either map, because it was never set or was already dropped by
      // handleWatchpointScope, sends nothing to the debugger.
      if (id == null || myProcess.myCodepoints.remove(id) == null) return;
      myProcess.postCommand(new DebuggerCommand() {
        @Override
        public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
          driver.removeCodepoints(Collections.singletonList(id));
        }
      });
    }
  }

  /**
   * Stops where exceptions are thrown or caught: symbolic breakpoints on the Objective-C and C++
   * runtimes' functions for it. A program without a runtime has none to set.
   */
  private static class OCExceptionBreakpointHandler extends XBreakpointHandler<XBreakpoint<OCExceptionBreakpointType.Properties>> {
    @NotNull private final OCDebugProcess myProcess;
    private final Map<XBreakpoint<OCExceptionBreakpointType.Properties>, List<Integer>> myIds =
      new ConcurrentHashMap<XBreakpoint<OCExceptionBreakpointType.Properties>, List<Integer>>();

    private OCExceptionBreakpointHandler(@NotNull OCDebugProcess process) {
      super(OCExceptionBreakpointType.class);
      myProcess = process;
    }

    @Override
    public void registerBreakpoint(@NotNull final XBreakpoint<OCExceptionBreakpointType.Properties> breakpoint) {
      // No properties count as thrown, the same as When.THROWN; any other value sets breakpoints
      // on the catch functions.
      final boolean thrown = breakpoint.getProperties() == null || breakpoint.getProperties().getWhen() == OCExceptionBreakpointType.Properties.When.THROWN;
      myProcess.postCommand(new DebuggerCommand() {
        @Override
        public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
          List<Integer> ids = new ArrayList<Integer>();
          // Both runtimes' functions are tried, and each one that fails is logged and skipped, so
          // the list ends up with zero, one or two numbers.
          for (String each : thrown ? new String[]{"objc_exception_throw", "__cxa_throw"} : new String[]{"objc_begin_catch", "__cxa_begin_catch"}) {
            try {
              int id = driver.addSymbolicBreakpoint(each).getId();
              ids.add(id);
              myProcess.myCodepoints.put(id, breakpoint);
            }
            catch (DBCannotSetBreakpointException e) {
              OCDebuggerLog.LOG.debug(e);
            }
            catch (ExecutionException e) {
              OCDebuggerLog.LOG.debug(e);
            }
          }
          myIds.put(breakpoint, ids);
        }
      });
    }

    @Override
    public void unregisterBreakpoint(@NotNull final XBreakpoint<OCExceptionBreakpointType.Properties> breakpoint, boolean temporary) {
      final List<Integer> ids = myIds.remove(breakpoint);
      // An empty list, meaning no function could be set, needs no command.
      if (ids == null || ids.isEmpty()) return;
      myProcess.postCommand(new DebuggerCommand() {
        @Override
        public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
          driver.removeCodepoints(ids);
        }
      });
    }
  }
}
