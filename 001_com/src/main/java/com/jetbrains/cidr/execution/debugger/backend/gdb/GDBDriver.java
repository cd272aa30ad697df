/*
 * Drives a GDB process through its machine interface (MI) on behalf of a debugger front end. It
 * starts gdb, loads a local or remote target, and launches it or attaches to it. It also turns
 * stepping, breakpoints, watchpoints, variable listing and evaluation into MI commands. Every
 * public operation becomes a Command run on one queue thread: the command writes a line to gdb's
 * stdin, then blocks on a one-slot queue for the matching result record. Meanwhile the process
 * listener thread splits gdb's stdout into lines for doDispatchOutput. That method releases the
 * prompt semaphore, hands result records to the queue, and turns async stop records into
 * breakpoint, watchpoint, signal and exit events. start must run before any other command, because
 * it creates the process, the sink and the prompt wait that every later request relies on.
 */
package com.jetbrains.cidr.execution.debugger.backend.gdb;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionFinishedException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.process.UnixProcessManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.util.Alarm;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Consumer;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.concurrency.QueueProcessor;
import com.intellij.util.concurrency.Semaphore;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.execution.ExecutionResult;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotSetBreakpointException;
import com.jetbrains.cidr.execution.debugger.backend.DBEvaluationTimedOutException;
import com.jetbrains.cidr.execution.debugger.backend.DBIllegalStateException;
import com.jetbrains.cidr.execution.debugger.backend.DBTimedOutException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLBreakpoint;
import com.jetbrains.cidr.execution.debugger.backend.LLFrame;
import com.jetbrains.cidr.execution.debugger.backend.LLSymbolicBreakpoint;
import com.jetbrains.cidr.execution.debugger.backend.LLThread;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.LLWatchpoint;
import com.jetbrains.cidr.execution.debugger.evaluation.OCEvaluationUtil;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceDebugInfo;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceException;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;
import com.jetbrains.cidr.execution.ipcUtils.PseudoTerminal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports target events through the handle* methods it inherits. It keeps gdb's selected thread
 * and frame in fields, so repeated selection requests can be skipped as long as only queued
 * commands change the selection.
 */
public class GDBDriver extends DebuggerBackendDriver {
  private static final String INFERIOR_NOT_EXECUTING = "mi_cmd_exec_interrupt: Inferior not executing.";
  private static final String MAGIC_LOAD_RULES =
    "dyld \".*AppKit.*\" all dyld \".*libobjc.*\" all dyld \".*CarbonDataFormatters.*\" all dyld \".*libauto.*\" all dyld \".*PBGDBIntrospectionSupport.*\" all dyld \".*CFDataFormatters.*\" all dyld \".*CoreFoundation.*\" extern dyld \".*libSystem.*\" all dyld \".*/usr/lib/dyld.*\" all dyld \".*Foundation.*\" all dyld \"/System/Library/Frameworks\\\\\\\\|/System/Library/PrivateFrameworks\\\\\\\\|/usr/lib\" extern dyld \".*\" extern exec \".*\" extern";
  /**
   * Shown when gdb rejects a watchpoint expression with trailing garbage, or when the address of a
   * persistent watchpoint evaluates to an empty value.
   */
  private static final String CANNOT_SET_WATCHPOINT_FOR_EXPRESSION = "Cannot set a watchpoint for this expression";
  /**
   * Set once in start from createGDBCommandLine; sendRequest encodes every request with this
   * command line's charset.
   */
  private volatile GeneralCommandLine myGdbCommandLine;
  /**
   * Created in start; isTerminated reads it, so sending a request before start has run fails.
   */
  private volatile OSProcessHandler myProcessHandler;
  /**
   * Process id of gdb itself, not of the debugged program; the remote interrupt path sends SIGINT
   * to this pid.
   */
  private volatile int myProcessID;

  /**
   * Optional group name placed between -gdb-set and the setting name by doSetVar. For example,
   * REMOTE with "max-packet-size" and "1024" gives "-gdb-set remote max-packet-size 1024".
   */
  private static enum VarDomain {
    SHARED_LIBRARY("sharedLibrary"),
    REMOTE("remote");

    @NotNull
    private final String myGDBParam;

    private VarDomain(@NotNull String gdbParam) {
      if (gdbParam == null)
        throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver$VarDomain.<init> must not be null");
      this.myGDBParam = gdbParam;
    }

    @NotNull
    public String getGDBParam() {
      String param = this.myGDBParam;
      if (param == null)
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver$VarDomain.getGDBParam must not return null");
      return param;
    }
  }

  /**
   * Taken from the isRemote flag of start; it makes doInterrupt signal gdb's process instead of
   * only sending -exec-interrupt.
   */
  private volatile boolean myRemoteTarget = false;
  /**
   * Set when gdb emits a read-one-line notification, meaning gdb waits for a line that answers a
   * prompt of its own. While it is set, doExecuteCommand rejects everything but console commands,
   * and executeConsoleCommand sends the line unchanged as that answer.
   */
  private volatile boolean isInPromptMode;
  /**
   * Runnable for a breakpoint hit whose commands are still running. It is run either on
   * breakpoint-command-completed or by the alarm, and it clears this field after reporting, so the
   * hit is reported at most once.
   */
  private volatile Runnable myPendingBreakpointRunnable;
  /**
   * Guards myPendingBreakpointRunnable between the output thread, which creates and triggers it,
   * and the alarm thread, which may fire it after the timeout.
   */
  private final Object myPendingBreakpointLock;
  /**
   * Fires the pending breakpoint runnable after 1000 ms if gdb does not report that the
   * breakpoint's commands completed.
   */
  private final Alarm myPendingBreakpointAlarm;
  /**
   * gdb's stdin; each request is written here as one line followed by a newline.
   */
  private volatile OutputStream mySink;
  /**
   * Pseudo terminal whose slave name is passed to -inferior-tty-set, so the program's own terminal
   * input stays apart from the MI channel on gdb's stdin.
   */
  private volatile PseudoTerminal myInputTerminal;
  /**
   * Stream the front end writes program input to; array writes are forwarded to the pseudo
   * terminal, and single-byte writes only log an error.
   */
  private volatile OutputStream myProcessInput;
  /**
   * Taken when a request is sent and released by the next "(gdb)" prompt, result record,
   * read-one-line notification or termination. sendRequest waits on it first, so at most one
   * request is outstanding at a time.
   */
  private final Semaphore myCommandSemaphore;
  /**
   * Runs the queued runnables built by doExecuteCommand one after another on a background thread.
   * Commands therefore never interleave their requests, and the selected thread and frame stay
   * consistent within each command.
   */
  private final QueueProcessor<Runnable> myCommandProcessor;
  /**
   * One-slot handoff from the output thread to the command waiting in doWaitForResponse. The
   * output thread blocks on put until the previous result has been taken; a Ref holding null
   * signals that gdb has exited.
   */
  private final BlockingQueue<Ref<GDBResponse.Record>> myResultQueue;
  /**
   * Held by doInterruptAndWait while it awaits the stop that its own interruption causes. A
   * signal-received stop that can release it is consumed silently instead of being reported to the
   * handler as a pause.
   */
  private final Semaphore myInterrupted;
  /**
   * Thread reported by the last stop; step commands reselect it, because frame or variable
   * browsing may have selected another thread since.
   */
  @Nullable
  private volatile Integer myStoppedThreadId;
  /**
   * Thread gdb currently has selected, as far as this driver knows; doSelectThread compares
   * against it to skip a redundant -thread-select.
   */
  @Nullable
  private volatile Integer myCurrentThreadId;
  /**
   * Frame gdb currently has selected within myCurrentThreadId; null means unknown, and it is reset
   * whenever the thread changes or a stop arrives.
   */
  @Nullable
  private volatile Integer myCurrentFrameNumber;
  /**
   * Text of the last request sent, added to the message of getInt parse errors so a malformed
   * reply can be traced to its request.
   */
  @Nullable
  private volatile String myLastCommand;
  /**
   * Console stream text gathered while the current command runs. sendRequest clears it, and
   * handleCompletion reads it after its request.
   */
  @NotNull
  private final StringBuilder myLastConsoleOutput;
  /**
   * When set by sendRequest, console and log stream text of the current command is still gathered
   * in myLastConsoleOutput but is not passed to handleGDBOutput.
   */
  private volatile boolean mySuppressOutputDuringCommand;
  /**
   * Variable-object creation records waiting for -var-delete at the next suspension. Both cache
   * drops and the varobjs collectVariables creates for arguments and locals are added here.
   */
  private final List<GDBResponse.Record> myVarsDropPool;
  /**
   * Caches varobjs created by doEvaluate, keyed by expression text, so evaluating the same
   * expression again uses -var-update on the existing varobj instead of creating another one.
   */
  private final GDBVarsCache myVarsCache;

  /**
   * Sets up the command queue, the one-slot result queue and the varobj cache; no gdb process
   * exists until start runs on the queue.
   */
  public GDBDriver(DebuggerBackendDriver.Handler handler) {
    super(handler);

    this.myPendingBreakpointRunnable = null;
    this.myPendingBreakpointLock = new Object();
    this.myPendingBreakpointAlarm = new Alarm(Alarm.ThreadToUse.SHARED_THREAD);
    this.myCommandSemaphore = new Semaphore();
    this.myResultQueue = new ArrayBlockingQueue<Ref<GDBResponse.Record>>(1);
    this.myInterrupted = new Semaphore();
    this.myStoppedThreadId = null;
    this.myCurrentThreadId = null;
    this.myCurrentFrameNumber = null;
    this.myLastCommand = null;
    this.myLastConsoleOutput = new StringBuilder();
    this.mySuppressOutputDuringCommand = false;
    this.myVarsDropPool = new ArrayList<GDBResponse.Record>();
    // Dropped cache entries go to the pool rather than being deleted at once, because deleting
    // needs a gdb round trip on the command thread; setState deletes them at the next suspension.
    this.myVarsCache = new GDBVarsCache(new GDBVarsCache.Delegate() {
      public void onDrop(@NotNull GDBResponse.Record var) {
        if (var == null)
          throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver$1.onDrop must not be null");
        myVarsDropPool.add(var);
      }
    });
    // Each item is a runnable built by doExecuteCommand, which already catches every Throwable, so
    // this consumer only runs it.
    this.myCommandProcessor = new QueueProcessor(new Consumer<Runnable>() {
      public void consume(Runnable command) {
        command.run();
      }
    }, Condition.FALSE);
  }

  /**
   * Throws until start has created the handler.
   */
  @NotNull
  public ProcessHandler getProcessHandler() {
    OSProcessHandler handler = this.myProcessHandler;
    if (handler == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getProcessHandler must not return null");
    else
      return handler;
  }

  /**
   * Null until start has opened the pseudo terminal.
   */
  @Nullable
  public OutputStream getProcessInput() {
    return this.myProcessInput;
  }

  /**
   * Watchpoints are numbered together with breakpoints in gdb, so removing them uses the same
   * -break-delete path.
   */
  public void removeWatchpoint(List<Integer> ids) throws ExecutionException {
    this.removeCodepoints(ids);
  }

  public int getChildrenCount(LLValue variable) {
    return variable.getChildrenCount();
  }

  public void configureAtStartup() throws ExecutionException {
  }

  /**
   * Fetches every child, then returns a view of the requested window. For example, with 5
   * children, offset 3 and count 10 give indices 3 and 4; an offset beyond the size makes subList
   * throw.
   */
  public List<LLValue> getVariableChildrenRange(LLValue variable, int offset, int count) throws ExecutionException, DBCannotCollectVariablesException {
    List<LLValue> children = this.getVariableChildren(variable);
    return children.subList(offset, Math.min(offset + count, children.size()));
  }

  /**
   * Evaluates each element separately by indexing the pointer cast to the mangled best type. For
   * example, if that type is "int*" and the pointer is "0x10", offset 2 and count 2 evaluate
   * "((int*)0x10)[2]" and then "((int*)0x10)[3]". Expiry is checked after each element, so the
   * result may be shorter than count.
   */
  public List<LLValue> arraySlice(final int threadId, final int frameNumber, final LLValue var, int offset, int count, @Nullable Function<Void, Boolean> expired) throws ExecutionException, DBCannotEvaluateException {
    List<LLValue> res = new ArrayList<LLValue>();

    for(int index = offset; index < offset + count; ++index) {
      String expression = "((" + OCEvaluationUtil.mangleType(this, var.getBestType()) + ")" + var.getPointer() + ")[" + index + "]";
      LLValue value = this.evaluate(threadId, frameNumber, expression);
      res.add(value);
      if (expired != null && (Boolean)expired.fun(null)) {
        return res;
      }
    }

    return res;
  }

  public boolean isInPromptMode() {
    return this.isInPromptMode;
  }

  public String getPromptText() {
    return "gdb";
  }

  protected void setState(DebuggerBackendDriver.TargetState state) {
    super.setState(state);
    if (this.getState() == DebuggerBackendDriver.TargetState.SUSPENDED) {
      // Evaluated varobjs belong to the frames of the last stop: they are dropped at each stop.
      this.myVarsCache.dropAll();
      // The deletion is queued on the command thread because each -var-delete waits for gdb's
      // reply; it therefore runs after any commands already queued.
      this.executeAsyncCommand(new Command<Object>() {
        public Object run() throws ExecutionException {
          Iterator iterator = GDBDriver.this.myVarsDropPool.iterator();

          while(iterator.hasNext()) {
            GDBResponse.Record record = (GDBResponse.Record)iterator.next();
            GDBDriver.this.doDeleteVar(record);
          }

          GDBDriver.this.myVarsDropPool.clear();
          return null;
        }
      });
    }

  }

  /**
   * Reads the varobj's gdb-side name from its creation record. A failed delete is only logged, so
   * one stale varobj does not stop the deletion of the others.
   */
  private void doDeleteVar(GDBResponse.Record var) {
    try {
      String name = (String)var.getResultList().get("name", String.class);
      this.sendRequestAndWait("-var-delete " + name, GDBResponse.ResultRecord.Type.done);
    } catch (ExecutionException e) {
      OCDebuggerLog.LOG.debug(e);
    }

  }

  /**
   * Resumes unconditionally, since gdb leaves an attached process stopped.
   */
  public void resumeIfNeededAfterAttach() throws ExecutionException {
    this.resume();
  }

  /**
   * Runs on the command queue. It builds the gdb command line, starts gdb, opens the input
   * terminal, hooks the output listener and takes the prompt semaphore. The initial settings are
   * queued asynchronously, so start returns without waiting for them.
   */
  public void start(@NotNull final GeneralCommandLine targetCommandLine, @Nullable final String architectureId, final boolean isRemote) throws ExecutionException {
    if (targetCommandLine == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.start must not be null");
    this.executeCommand(new Command<Object>() {
      public Object run() throws ExecutionException {
        // start may run only once per driver; a second call would replace a live process.
        assert GDBDriver.this.myProcessHandler == null;

        GDBDriver.this.myRemoteTarget = isRemote;
        GDBDriver.this.myTargetCommandLine = targetCommandLine;
        // Passes the target command line only for its working directory; the executable itself is
        // loaded later by doLoad.
        GDBDriver.this.myGdbCommandLine = GDBDriver.createGDBCommandLine(targetCommandLine, architectureId, isRemote);
        Process process = GDBDriver.this.myGdbCommandLine.createProcess();
        GDBDriver.this.myInputTerminal = new PseudoTerminal();
        GDBDriver.this.myInputTerminal.openFirstAvailableMaster(2);
        GDBDriver.this.myProcessInput = new OutputStream() {
          public void write(byte[] bytes, int i, int j) throws IOException {
            GDBDriver.this.myInputTerminal.write(bytes, i, j);
          }

          public void write(int i) throws IOException {
            OCDebuggerLog.LOG.error("Unexpected call");
          }
        };
        GDBDriver.this.myProcessHandler = new OSProcessHandler(process, GDBDriver.this.myGdbCommandLine.getCommandLineString());
        GDBDriver.this.myProcessID = GDBDriver.getGdbPid(GDBDriver.this.myProcessHandler);
        GDBDriver.this.myProcessHandler.addProcessListener(new ProcessAdapter() {
          StringBuilder myBuffer = new StringBuilder();

          // Only stdout carries MI records; stderr and system text are only logged.
          public void onTextAvailable(ProcessEvent event, Key outputType) {
            if (outputType == ProcessOutputTypes.STDOUT) {
              this.myBuffer.append(event.getText());

              // dispatch complete lines only, keep the unfinished tail buffered
              String content = this.myBuffer.toString();
              boolean changed = false;
              int end;
              // Dispatches complete lines only. For example, a buffer of "^done\n(gd" dispatches
              // "^done" and keeps "(gd" for the next chunk of output.
              while ((end = content.indexOf("\n")) != -1) {
                String response = content.substring(0, end);
                content = content.substring(end + 1);
                changed = true;
                GDBDriver.this.dispatchOutput(response.trim());
              }

              // When no newline was found, the buffer already holds all the text, so it is kept as
              // it is.
              if (changed) {
                this.myBuffer = new StringBuilder(content);
              }
            } else {
              String text = event.getText();
              if (text != null) {
                OCDebuggerLog.LOG.debug("<" + text);
              }
            }
          }

          // A null line tells doDispatchOutput that gdb has exited, which makes it release any
          // command waiting for a reply.
          public void processTerminated(ProcessEvent event) {
            OCDebuggerLog.LOG.info("Debugger exited with code " + event.getExitCode());
            GDBDriver.this.dispatchOutput((String)null);
          }
        });
        GDBDriver.this.mySink = GDBDriver.this.myProcessHandler.getProcessInput();
        // Taken before any request, so the first sendRequest waits until gdb prints its first
        // "(gdb)" prompt.
        GDBDriver.this.myCommandSemaphore.down();
        GDBDriver.this.executeAsyncCommand(new Command() {
          public Object run() throws ExecutionException {
            // A value of 0 means no limit in gdb, so long strings and arrays are shown in full and
            // repeated elements are not collapsed.
            GDBDriver.this.sendRequestAndWait("-gdb-set print elements 0", GDBResponse.ResultRecord.Type.done);
            GDBDriver.this.sendRequestAndWait("-gdb-set print repeats 0", GDBResponse.ResultRecord.Type.done);
            // Commands are taken while the program runs (threads, interruption).
            GDBDriver.this.sendRequestAndWait("-gdb-set mi-async on", GDBResponse.ResultRecord.Type.done);
            return null;
          }
        });
        GDBDriver.this.handlePrompt();
        OCDebuggerLog.LOG.info("Debugger started");
        return null;
      }
    });
  }

  /**
   * Picks the gdb binary under the Xcode installation according to isRemote, runs it with the MI
   * interpreter in the target's working directory, and adds --arch only when an architecture id is
   * given.
   */
  private static GeneralCommandLine createGDBCommandLine(@NotNull GeneralCommandLine programCommandLine, @Nullable String architectureId, boolean isRemote) {
    if (programCommandLine == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.createGDBCommandLine must not be null");
    GeneralCommandLine result = new GeneralCommandLine();
    String exePath;
    if (isRemote) {
      exePath = Xcode.getSubFilePath("Platforms/iPhoneOS.platform/Developer/usr/libexec/gdb/gdb-arm-apple-darwin");
    } else {
      exePath = Xcode.getSubFilePath("usr/bin/gdb");
    }

    result.setCharset(CharsetToolkit.UTF8_CHARSET);
    result.setExePath(new File(exePath).getAbsolutePath());
    result.setWorkDirectory(programCommandLine.getWorkDirectory());
    result.addParameters(new String[]{"-interpreter=mi"});
    if (architectureId != null) {
      result.addParameters(new String[]{"--arch", architectureId});
    }

    return result;
  }

  /**
   * Any failure to read the pid is wrapped, because remote interruption cannot work without it.
   */
  private static int getGdbPid(@NotNull OSProcessHandler handler) throws ExecutionException {
    if (handler == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getGdbPid must not be null");
    try {
      return UnixProcessManager.getProcessPid(handler.getProcess());
    } catch (Exception e) {
      throw new ExecutionException("Cannot get GDB PID", e);
    }
  }

  /**
   * Nothing is loaded when attaching; otherwise the target's executable and symbols are loaded on
   * the queue.
   */
  public void load(boolean forAttach) throws ExecutionException {
    if (!forAttach) {
      this.executeCommand(new Command<Object>() {
        public Object run() throws ExecutionException {
          GDBDriver.this.doLoad();
          return null;
        }
      });
    }

  }

  /**
   * Requires start to have set myTargetCommandLine, whose executable path is loaded through
   * -file-exec-and-symbols.
   */
  private void doLoad() throws ExecutionException {
    this.sendRequestAndWait("-file-exec-and-symbols \"" + this.myTargetCommandLine.getExePath() + "\"", GDBResponse.ResultRecord.Type.done);
  }

  /**
   * Runs the whole remote setup as one queued command, in order: symbols, path substitutions,
   * remote and shared-library settings, load rules, memory regions, and finally target
   * remote-mobile on the device socket. Every step must answer done; the first failure throws and
   * stops the sequence before the connection is made.
   */
  public void loadForRemote(@NotNull final AMDeviceDebugInfo debugInfo, @NotNull final String buildPath) throws ExecutionException {
    if (debugInfo == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.loadForRemote must not be null");
    if (buildPath == null)
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.loadForRemote must not be null");
    this.executeCommand(new Command<Object>() {
      public Object run() throws ExecutionException {
        GDBDriver.this.doLoad();
        // A null domain sends the setting without a group, for example "-gdb-set
        // shlib-path-substitutions ..." with the quoted path pairs.
        GDBDriver.this.doSetVar((VarDomain)null, "shlib-path-substitutions", GDBDriver.getShlibPathSubstitutions(debugInfo, buildPath));
        GDBDriver.this.doSetVar(GDBDriver.VarDomain.REMOTE, "max-packet-size", "1024");
        GDBDriver.this.doSetVar(GDBDriver.VarDomain.SHARED_LIBRARY, "check-uuids", "off");
        GDBDriver.this.doSetVar(GDBDriver.VarDomain.REMOTE, "executable-directory", debugInfo.bundlePathOnDevice);
        GDBDriver.this.doSetVar(GDBDriver.VarDomain.SHARED_LIBRARY, "load-rules", "dyld \".*AppKit.*\" all dyld \".*libobjc.*\" all dyld \".*CarbonDataFormatters.*\" all dyld \".*libauto.*\" all dyld \".*PBGDBIntrospectionSupport.*\" all dyld \".*CFDataFormatters.*\" all dyld \".*CoreFoundation.*\" extern dyld \".*libSystem.*\" all dyld \".*/usr/lib/dyld.*\" all dyld \".*Foundation.*\" all dyld \"/System/Library/Frameworks\\\\\\\\|/System/Library/PrivateFrameworks\\\\\\\\|/usr/lib\" extern dyld \".*\" extern exec \".*\" extern");
        GDBDriver.this.doApplyLoadRules();
        GDBDriver.this.doMarkMem("0x1000", "0x3fffffff", "cache");
        GDBDriver.this.doMarkMem("0x40000000", "0xffffffff", "none");
        GDBDriver.this.doMarkMem("0x00000000", "0x0fff", "none");
        GDBDriver.this.doSetVar((VarDomain)null, "inferior-auto-start-dyld", "0");
        GDBDriver.this.doSetVar((VarDomain)null, "inferior-auto-start-cfm", "off");
        GDBDriver.this.doSetVar((VarDomain)null, "minimal-signal-handling", "0");
        GDBDriver.this.doSetVar(GDBDriver.VarDomain.REMOTE, "noack-mode", "1");
        GDBDriver.this.doSetVar((VarDomain)null, "trust-readonly-sections", "1");
        // Connects only after every setting is in place, so they apply from the first packet.
        GDBDriver.this.sendRequestAndWait("target remote-mobile " + debugInfo.socket, GDBResponse.ResultRecord.Type.done);
        return null;
      }
    });
  }

  /**
   * Sends the environment, the program's terminal, the arguments with any redirection, and then
   * -exec-run, which must answer running. The error flag closes the output readers on any failure,
   * including one before redirection was set up.
   */
  public void launch() throws ExecutionException {
    this.executeCommand(new Command<Object>() {
      public Object run() throws ExecutionException {
        // Requires load to have run, since the environment and arguments come from the target
        // command line.
        OCDebuggerLog.LOG.assertTrue(GDBDriver.this.myTargetCommandLine != null, "target not loaded");
        boolean error = true;

        try {
          GDBDriver.this.printTargetCommandLine(GDBDriver.this.myTargetCommandLine);
          Map<String, String> env = GDBDriver.this.myTargetCommandLine.getEnvParams();
          if (env != null) {
            Iterator iterator = env.entrySet().iterator();

            while(iterator.hasNext()) {
              Map.Entry<String, String> each = (Map.Entry)iterator.next();
              // Each value is escaped before it is sent. For example, FOO with value a"b sends
              // -gdb-set env FOO=a\"b.
              GDBDriver.this.sendRequestAndWait("-gdb-set env " + (String)each.getKey() + "=" + GDBDriver.escapeString((String)each.getValue()), GDBResponse.ResultRecord.Type.done);
            }
          }

          // The value is compared ignoring case, so "yes" counts as set too. Without it, a warning
          // is logged with a stack trace and also shown in the program's output.
          boolean unbufferedIO = env != null && "YES".equalsIgnoreCase((String)env.get("NSUnbufferedIO"));
          if (!unbufferedIO) {
            String message = "NSUnbufferedIO is not set, output may be delayed";
            OCDebuggerLog.LOG.warn(new Throwable(message));
            GDBDriver.this.handleTargetOutput(message + "\n", ProcessOutputTypes.SYSTEM);
          }

          StringBuilder params = new StringBuilder();
          Iterator iterator = GDBDriver.this.myTargetCommandLine.getParametersList().getParameters().iterator();

          while(iterator.hasNext()) {
            String each = (String)iterator.next();
            // Each argument is escaped, quoted and followed by a space. For example, ["a b", "c"]
            // builds "\"a b\" \"c\" ".
            params.append("\"").append(GDBDriver.escapeString(each)).append("\" ");
          }

          String slaveName = GDBDriver.this.myInputTerminal.getSlaveName();
          GDBDriver.this.sendRequestAndWait("-inferior-tty-set " + slaveName, GDBResponse.ResultRecord.Type.done);
          String execArguments = "-exec-arguments " + params.toString();
          // With redirection, shell-style redirections are appended to the argument line, so the
          // program's stdout and stderr go to the files watched by myReaders instead of the
          // terminal.
          if (GDBDriver.this.myToRedirect) {
            GDBDriver.this.initReaders();
            String stderrPath = GDBDriver.this.myReaders.getErrFile().getAbsolutePath();
            String stdoutPath = GDBDriver.this.myReaders.getOutFile().getAbsolutePath();
            execArguments = execArguments + " 1> \"" + stdoutPath + "\"";
            execArguments = execArguments + " 2> \"" + stderrPath + "\"";
          }

          GDBDriver.this.sendRequestAndWait(execArguments, GDBResponse.ResultRecord.Type.done);
          // -exec-run answers running; the stop that follows arrives later as an async record.
          GDBDriver.this.sendRequestAndWait("-exec-run", GDBResponse.ResultRecord.Type.running);
          error = false;
        } finally {
          if (error) {
            GDBDriver.this.closeOutputReaders();
          }

        }

        return null;
      }
    });
  }

  /**
   * Notifies the handler only after gdb accepted the attach, so a failed attach never reports the
   * pid.
   */
  public void attachTo(final int pid) throws ExecutionException {
    this.executeCommand(new Command<Object>() {
      public Object run() throws ExecutionException {
        GDBDriver.this.sendRequestAndWait("-target-attach " + pid, GDBResponse.ResultRecord.Type.done);
        GDBDriver.this.handleAttachSucceeded(pid);
        return null;
      }
    });
  }

  /**
   * Stops the program first if it is running, then tries -target-detach up to 5 times. Only gdb
   * command errors are retried: if all 5 attempts fail, the fifth error is thrown.
   */
  public void detach() throws ExecutionException {
    this.executeCommand(new Command<Object>() {
      public Object run() throws ExecutionException {
        GDBDriver.this.doInterruptAndWait();
        int take = 1;

        while(true) {
          try {
            GDBDriver.this.sendRequestAndWait("-target-detach", GDBResponse.ResultRecord.Type.done);
            return null;
          } catch (GDBCommandException e) {
            OCDebuggerLog.LOG.info("Cannot detach on take " + take, e);
            if (take == 5) {
              throw e;
            }

            ++take;
          }
        }
      }
    });
  }

  public void attachByName(String name, boolean wait) {
    OCDebuggerLog.LOG.error("Attaching by name not implemented for gdb front-ent");
  }

  /**
   * Builds pairs of device and host paths for /usr, /System, the app bundle, the bundle without
   * its leading "/private" prefix, and the Xcode base. For example, "/private/var/app" also maps
   * as "/var/app", since the prefix length is cut off whatever the bundle path holds. Each path is
   * quoted and followed by a space.
   */
  private static String getShlibPathSubstitutions(AMDeviceDebugInfo deviceDebugInfo, String buildPath) throws AMDeviceException {
    String bundlePath = deviceDebugInfo.bundlePathOnDevice;
    File deviceSupportDirectory = AMDeviceManager.findDeviceSupportDirectory(deviceDebugInfo.iosVersion);
    String[] substitutions = new String[]{"/usr", (new File(deviceSupportDirectory, "Symbols/usr")).getAbsolutePath(), "/System", (new File(deviceSupportDirectory, "Symbols/System")).getAbsolutePath(), bundlePath, (new File(buildPath)).getAbsolutePath(), bundlePath.substring("/private".length()), (new File(buildPath)).getAbsolutePath(), Xcode.getBasePath(), (new File(deviceSupportDirectory, "Symbols/Developer")).getAbsolutePath()};
    String result = "";
    String[] array = substitutions;
    int length = substitutions.length;

    for(int i = 0; i < length; ++i) {
      String s = array[i];
      result = result + "\"" + s + "\" ";
    }

    return result;
  }

  private GDBResponse.Record doSetVar(@Nullable VarDomain domain, String name, String value) throws ExecutionException {
    return this.sendRequestAndWait("-gdb-set " + (domain != null ? domain.getGDBParam() + " " : "") + name + " " + value, GDBResponse.ResultRecord.Type.done);
  }

  /**
   * Sent as a plain CLI line, which gdb's MI interpreter also accepts; the label sets the
   * attribute of that address range.
   */
  private GDBResponse.Record doMarkMem(String hexFrom, String hexTo, String label) throws ExecutionException {
    return this.sendRequestAndWait("mem " + hexFrom + " " + hexTo + " " + label, GDBResponse.ResultRecord.Type.done);
  }

  /**
   * Applies the load rules set just before to every shared library already known to gdb.
   */
  private void doApplyLoadRules() throws ExecutionException {
    this.sendRequestAndWait("sharedlibrary apply-load-rules all", GDBResponse.ResultRecord.Type.done);
  }

  /**
   * The result says whether a stop record is to be expected as a consequence.
   */
  public boolean interrupt() throws ExecutionException {
    return (Boolean)this.executeCommand(new Command<Boolean>() {
      public Boolean run() throws ExecutionException {
        return GDBDriver.this.doInterrupt();
      }
    });
  }

  /**
   * Local targets get -exec-interrupt only while running. The "Inferior not executing" error means
   * the program already stopped, so false is returned instead of failing.
   */
  private boolean doInterrupt() throws ExecutionException {
    if (this.myRemoteTarget) {
      return this.doInterruptRemote();
    } else if (this.getState() != DebuggerBackendDriver.TargetState.RUNNING) {
      // GDB answers ^done to an interruption of a stopped program, and no stop follows.
      return false;
    } else {
      try {
        this.sendRequestAndWait("-exec-interrupt", GDBResponse.ResultRecord.Type.done);
        return true;
      } catch (GDBCommandException e) {
        if (messageContains((ExecutionException)e, "mi_cmd_exec_interrupt: Inferior not executing.")) {
          return false;
        } else {
          throw e;
        }
      }
    }
  }

  /**
   * Sends SIGINT to gdb's own process, then -exec-interrupt. An "Inferior not executing" reply
   * counts as success, because the signal already stopped the program. A "Quit" reply makes it
   * read the second reply, belonging to -exec-interrupt, and then throw
   * GDBInterruptionFailedException. A done reply is logged as an error but still returns true.
   */
  private boolean doInterruptRemote() throws ExecutionException {
    if (this.getState() != DebuggerBackendDriver.TargetState.RUNNING) {
      return false;
    } else {
      String signalCommand = "Sending 'SIGINT' to " + this.myProcessID;
      OCDebuggerLog.LOG.debug(">" + signalCommand);
      // 2 is SIGINT, as the log line above says.
      UnixProcessManager.sendSignal(this.myProcessID, 2);
      // Sent without waiting here; the replies are read below under the signal's description, so
      // the log names the signal rather than the request.
      this.sendRequest("-exec-interrupt", false);

      try {
        GDBResponse.Record response = this.waitForResponse(signalCommand, GDBResponse.ResultRecord.Type.done);
        OCDebuggerLog.LOG.error("Remote target has been interrupted with -exec-interrupt:" + response);
        return true;
      } catch (ExecutionException e) {
        if (messageContains(e, "mi_cmd_exec_interrupt: Inferior not executing.")) {
          return true;
        } else if (messageContains(e, "Quit")) {
          GDBResponse.Record response = this.waitForResponse(signalCommand, (GDBResponse.ResultRecord.Type)null);
          if (!messageContains(this.getErrorMessage(response), "mi_cmd_exec_interrupt: Inferior not executing.")) {
            OCDebuggerLog.LOG.error("Unexpected response from -exec-interrupt after receiving '^Quit' message: " + response);
          }

          throw new GDBInterruptionFailedException();
        } else {
          throw e;
        }
      }
    }
  }

  /**
   * Returns true only after the stop caused by this interruption has arrived. The dispatcher
   * consumes that stop instead of reporting it, so callers such as addBreakpoint can change gdb
   * state and resume silently.
   */
  private boolean doInterruptAndWait() throws ExecutionException {
    this.myInterrupted.down();

    boolean result;
    try {
      if (!this.doInterrupt()) {
        result = false;
        // No stop will come, so there is nothing to wait for.
        return result;
      }

      // Released by the dispatcher on the signal-received stop, or by cleanupOnTermination if gdb
      // exits first.
      waitForSemaphore(this.myInterrupted);
      result = true;
    } finally {
      // Released in every case, so the hold does not outlive this call when doInterrupt throws or
      // returns false.
      this.myInterrupted.up();
    }

    return result;
  }

  public boolean resume() throws ExecutionException {
    return (Boolean)this.executeCommand(new Command<Boolean>() {
      public Boolean run() throws ExecutionException {
        return GDBDriver.this.doResume();
      }
    });
  }

  /**
   * Returns false when gdb reports there is no program to continue.
   */
  private Boolean doResume() throws ExecutionException {
    try {
      return this.sendRequestAndWaitWhileSuspended("-exec-continue");
    } catch (ExecutionException e) {
      if (messageContains(e, "The program is not being run.")) {
        return false;
      } else {
        throw e;
      }
    }
  }

  /**
   * Falls back to continue when gdb cannot step over because it does not know the function's
   * bounds.
   */
  public void stepOver() throws ExecutionException {
    this.executeCommand(new Command<Object>() {
      public Object run() throws ExecutionException {
        try {
          return GDBDriver.this.sendRequestAndWaitOnCurrentSuspendedStack("-exec-next");
        } catch (ExecutionException e) {
          if (GDBDriver.messageContains(e, "Cannot find bounds of current function")) {
            return GDBDriver.this.doResume();
          }
          throw e;
        }
      }
    });
  }

  public void stepInto() throws ExecutionException {
    this.executeCommand(new Command<Object>() {
      public Object run() throws ExecutionException {
        return GDBDriver.this.sendRequestAndWaitOnCurrentSuspendedStack("-exec-step");
      }
    });
  }

  /**
   * Falls back to continue when already in the outermost frame, where finish has no caller to
   * return to.
   */
  public void stepOut() throws ExecutionException {
    this.executeCommand(new Command<Object>() {
      public Object run() throws ExecutionException {
        try {
          return GDBDriver.this.sendRequestAndWaitOnCurrentSuspendedStack("-exec-finish");
        } catch (ExecutionException e) {
          if (GDBDriver.messageContains(e, "\"finish\" not meaningful in the outermost frame.")) {
            return GDBDriver.this.doResume();
          }
          throw e;
        }
      }
    });
  }

  public void runTo(final String path, final int line) throws ExecutionException {
    this.executeCommand(new Command<Object>() {
      public Object run() throws ExecutionException {
        return GDBDriver.this.sendRequestAndWaitOnCurrentSuspendedStack("-exec-until \"" + path + ":" + (line + 1) + "\"");
      }
    });
  }

  /**
   * Reselects the thread of the last stop, because browsing may have left another thread selected
   * in gdb.
   */
  private boolean sendRequestAndWaitOnCurrentSuspendedStack(String request) throws ExecutionException {
    if (this.myStoppedThreadId != null) {
      this.doSelectThread(this.myStoppedThreadId);
    }

    return this.sendRequestAndWaitWhileSuspended(request);
  }

  /**
   * Stepping and continuing must answer running. If gdb restored the context after a signal in a
   * called function, the session cannot continue, so the program is killed and false is returned.
   */
  private boolean sendRequestAndWaitWhileSuspended(String request) throws ExecutionException {
    try {
      this.sendRequestAndWait(request, GDBResponse.ResultRecord.Type.running);
      return true;
    } catch (ExecutionException e) {
      if (messageContains((ExecutionException)e, "GDB has restored the context to what it was before the call.")) {
        OCDebuggerLog.LOG.info(e);
        this.handleTargetOutput("Debug session will be aborted because the program was signalled and GDB lost the debug context.\n", ProcessOutputTypes.SYSTEM);
        this.doAbort();
        return false;
      } else {
        throw e;
      }
    }
  }

  public boolean abort() throws ExecutionException {
    return (Boolean)this.executeCommand(new Command<Boolean>() {
      public Boolean run() throws ExecutionException {
        return GDBDriver.this.doAbort();
      }
    });
  }

  /**
   * Stops the program if it is running, then kills it through the console. It returns false when
   * gdb reports there is no program to kill.
   */
  private boolean doAbort() throws ExecutionException {
    this.doInterruptAndWait();

    try {
      this.sendRequestAndWait(createConsoleCommand("kill"), GDBResponse.ResultRecord.Type.done);
      this.handleTargetTerminated();
      return true;
    } catch (ExecutionException e) {
      if (messageContains(e, "The program is not being run.")) {
        return false;
      } else {
        throw e;
      }
    }
  }

  /**
   * Only while not running. The runtime exception thrown inside the command reaches this method in
   * the cause chain of an ExecutionException from executeCommand, and is rethrown as the checked
   * DBCannotSetBreakpointException; other failures propagate unchanged.
   */
  @NotNull
  public LLWatchpoint addWatchpoint(final int threadId, final int frameNumber, LLValue value, final String expr, final LLWatchpoint.Lifetime lifetime, final LLWatchpoint.AccessType accessType) throws ExecutionException, DBCannotSetBreakpointException {
    LLWatchpoint watchpoint;
    try {
      watchpoint = (LLWatchpoint)this.executeCommand(new Command<LLWatchpoint>() {
        public LLWatchpoint run() throws ExecutionException {
          if (GDBDriver.this.getState() == DebuggerBackendDriver.TargetState.RUNNING) {
            throw new GDBDriver.RuntimeDBCannotSetBreakpointException("Cannot set watchpoint while program is running");
          } else {
            String watchpointExpression = GDBDriver.this.doGetWatchpointExpression(threadId, frameNumber, lifetime, expr);

            GDBResponse.Record response;
            try {
              response = GDBDriver.this.sendRequestAndWait("-break-watch " + accessType.getParamString() + " \"" + watchpointExpression + "\"", GDBResponse.ResultRecord.Type.done);
            } catch (GDBCommandException e) {
              String message = e.getMessage();
              // gdb's garbage-following error is replaced by a clearer message; any other gdb
              // error text is kept.
              if (message.startsWith("mi_cmd_break_watch: Garbage following <expression>")) {
                message = "Cannot set a watchpoint for this expression";
              }

              throw new GDBDriver.RuntimeDBCannotSetBreakpointException(message, e);
            }

            return GDBDriver.this.readWatchpoint(response.getResultList(), response, accessType);
          }
        }
      });
    } catch (ExecutionException e) {
      if (ExceptionUtil.causedBy(e, RuntimeDBCannotSetBreakpointException.class)) {
        throw new DBCannotSetBreakpointException(e);
      }
      throw e;
    }

    if (watchpoint == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.addWatchpoint must not return null");
    else
      return watchpoint;
  }

  /**
   * A PERSISTENT watchpoint watches the address rather than the expression, so it outlives the
   * frame the expression was written in. For example, if "&(x)" evaluates to "0x1000", the watched
   * expression becomes "*0x1000". Other lifetimes return the expression unchanged.
   */
  @NotNull
  private String doGetWatchpointExpression(int threadId, int frameNumber, LLWatchpoint.Lifetime lifetime, String expression) throws ExecutionException {
    if (lifetime == LLWatchpoint.Lifetime.PERSISTENT) {
      LLValue evaluated;
      try {
        evaluated = this.doEvaluate(threadId, frameNumber, "&(" + expression + ")");
      } catch (GDBDriver.RuntimeDBCannotEvaluateException e) {
        throw new GDBDriver.RuntimeDBCannotSetBreakpointException(e.getMessage(), e);
      }

      if (evaluated.getValue().isEmpty()) {
        throw new GDBDriver.RuntimeDBCannotSetBreakpointException(CANNOT_SET_WATCHPOINT_FOR_EXPRESSION);
      }

      expression = "*" + evaluated.getValue();
    }

    String s = expression;
    if (s == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.doGetWatchpointExpression must not return null");
    else
      return s;
  }

  /**
   * The result tuple is keyed by the access type's tuple key; the watchpoint number and the
   * expression as gdb echoed it are read from it.
   */
  private LLWatchpoint readWatchpoint(GDBTuple resultList, GDBResponse originalResponse, LLWatchpoint.AccessType accessType) throws ExecutionException {
    String wpt = accessType.getTupleKey();
    GDBTuple tuple = (GDBTuple)resultList.get(wpt, GDBTuple.class);
    int id = this.getInt(tuple, originalResponse, "number");
    String expr = (String)tuple.get("exp", String.class);
    return new LLWatchpoint(id, expr);
  }

  /**
   * Inserts at a 0-based line given as a 1-based gdb location, sets the condition on each created
   * location, and rejects lines without code. If the program was running, it is stopped for the
   * change and resumed afterwards, even on failure.
   */
  @NotNull
  public List<LLBreakpoint> addBreakpoint(final String path, final int line, @Nullable final String condition) throws ExecutionException, DBCannotSetBreakpointException {
    List list;
    try {
      list = (List)this.executeCommand(new Command<List<LLBreakpoint>>() {
        public List<LLBreakpoint> run() throws ExecutionException {
          boolean interrupted = GDBDriver.this.doInterruptAndWait();

          try {
            String command = "-break-insert \"" + escapeString(path + ":" + (line + 1)) + "\"";
            GDBResponse.Record response = GDBDriver.this.sendRequestAndWait(command, GDBResponse.ResultRecord.Type.done);
            List<GDBTuple> tuples = GDBDriver.this.getHookResult(response);
            List<LLBreakpoint> breakpoints = new ArrayList(tuples.size());
            Iterator iterator = tuples.iterator();

            while(iterator.hasNext()) {
              GDBTuple each = (GDBTuple)iterator.next();
              GDBTuple bkpt = (GDBTuple)each.get("bkpt", GDBTuple.class);
              if (bkpt != null) {
                String error = null;
                // A failing condition does not fail the breakpoint: gdb's message is stored as the
                // breakpoint's error.
                if (condition != null) {
                  try {
                    GDBDriver.this.sendRequestAndWait("-break-condition " + GDBDriver.this.getInt(bkpt, response, "number") + " " + condition, GDBResponse.ResultRecord.Type.done);
                  } catch (GDBCommandException e) {
                    error = e.getMessage();
                  }
                }

                breakpoints.add(GDBDriver.this.readBreakpoint(bkpt, response, path, condition, error));
              }
            }

            // An empty list means no tuple held a "bkpt", which is taken to mean the line has no
            // code.
            // GDB moves a breakpoint on a line with no code to the next line that has some: that
            // counts as no code at this line too.
            if (breakpoints.isEmpty() || breakpoints.get(0).getLine() != line && !breakpoints.get(0).isPending()) {
              // Every created location is deleted before rejecting, so no breakpoint is left at
              // the line gdb moved to.
              for (LLBreakpoint each : breakpoints) GDBDriver.this.sendRequestAndWait("-break-delete " + each.getId(), GDBResponse.ResultRecord.Type.done);
              throw new GDBDriver.RuntimeDBCannotSetBreakpointException("No code at this line");
            }

            return breakpoints;
          } finally {
            // Resumes only if this call stopped the program, so a stopped program stays stopped.
            if (interrupted) {
              GDBDriver.this.doResume();
            }

          }
        }
      });
    } catch (ExecutionException e) {
      if (ExceptionUtil.causedBy(e, RuntimeDBCannotSetBreakpointException.class)) {
        throw new DBCannotSetBreakpointException(e);
      }
      throw e;
    }

    if (list == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.addBreakpoint must not return null");
    else
      return list;
  }

  /**
   * When the result has no bkpt, every MI_HOOK_RESULT tuple is returned instead, and callers look
   * for a bkpt inside each one.
   */
  private List<GDBTuple> getHookResult(GDBResponse.Record response) {
    // GDB answers -break-insert with the breakpoint in the result itself.
    return response.getResultList().get("bkpt", GDBTuple.class) != null ? Collections.singletonList(response.getResultList())
                                                                       : response.getResultList().getAll("MI_HOOK_RESULT", GDBTuple.class);
  }

  /**
   * Reports the number of the first location gdb returns. If none is returned, the same "No code
   * at this line" error as for line breakpoints is thrown.
   */
  @NotNull
  public LLSymbolicBreakpoint addSymbolicBreakpoint(final String name) throws ExecutionException, DBCannotSetBreakpointException {
    LLSymbolicBreakpoint breakpoint;
    try {
      breakpoint = (LLSymbolicBreakpoint)this.executeCommand(new Command<LLSymbolicBreakpoint>() {
        public LLSymbolicBreakpoint run() throws ExecutionException {
          boolean interrupted = GDBDriver.this.doInterruptAndWait();

          try {
            String command = "-break-insert " + name;
            GDBResponse.Record response = GDBDriver.this.sendRequestAndWait(command, GDBResponse.ResultRecord.Type.done);
            List<GDBTuple> tuples = GDBDriver.this.getHookResult(response);
            Iterator iterator = tuples.iterator();

            while(iterator.hasNext()) {
              GDBTuple each = (GDBTuple)iterator.next();
              GDBTuple bkpt = (GDBTuple)each.get("bkpt", GDBTuple.class);
              if (bkpt != null) {
                int number = GDBDriver.this.getInt(bkpt, response, "number");
                return new LLSymbolicBreakpoint(number);
              }
            }

            throw new GDBDriver.RuntimeDBCannotSetBreakpointException("No code at this line");
          } finally {
            if (interrupted) {
              GDBDriver.this.doResume();
            }

          }
        }
      });
    } catch (ExecutionException e) {
      if (ExceptionUtil.causedBy(e, RuntimeDBCannotSetBreakpointException.class)) {
        throw new DBCannotSetBreakpointException(e);
      }
      throw e;
    }

    if (breakpoint == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.addSymbolicBreakpoint must not return null");
    else
      return breakpoint;
  }

  /**
   * Deletes the ids in order while the program is stopped. A failing delete stops the loop,
   * leaving the later ids in place, but the finally block still resumes.
   */
  public void removeCodepoints(@NotNull final Collection<Integer> ids) throws ExecutionException {
    if (ids == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.removeCodepoints must not be null");
    this.executeCommand(new Command<Object>() {
      public Object run() throws ExecutionException {
        boolean interrupted = GDBDriver.this.doInterruptAndWait();

        try {
          Iterator iterator = ids.iterator();

          while(iterator.hasNext()) {
            Integer each = (Integer)iterator.next();
            GDBDriver.this.sendRequestAndWait("-break-delete " + each, GDBResponse.ResultRecord.Type.done);
          }

          return null;
        } finally {
          if (interrupted) {
            GDBDriver.this.doResume();
          }

        }
      }
    });
  }

  /**
   * With no path, the file comes from gdb and is made canonical, keeping the raw name if that
   * fails. A pending breakpoint has line -1; otherwise gdb's 1-based line is converted, so 12
   * becomes 11.
   */
  private LLBreakpoint readBreakpoint(GDBTuple info, GDBResponse originalResponse, String path, String condition, String error) throws ExecutionException {
    String file = path;
    if (path == null) {
      file = info.get("file", String.class);

      try {
        file = (new File(file)).getCanonicalPath();
      } catch (IOException ignore) {
      }
    }

    boolean pending = info.get("pending", String.class) != null;
    int line = pending ? -1 : this.getInt(info, originalResponse, "line") - 1;
    int number = this.getInt(info, originalResponse, "number");
    return new LLBreakpoint(number, file, line, pending, condition, error);
  }

  /**
   * Reports the hit only after the threads have been re-read on the command queue.
   */
  private void processBreakpoint(final int num, @Nullable final Integer threadId) {
    this.doProcessBreakpointOrInterruption(threadId, new Consumer<Pair<List<LLThread>, Integer>>() {
      public void consume(Pair<List<LLThread>, Integer> integerListPair) {
        GDBDriver.this.handleBreakpoint(num, (List)integerListPair.first, (Integer)integerListPair.second);
      }
    });
  }

  private void processWatchpoint(final int num, @Nullable final Integer threadId) {
    this.doProcessBreakpointOrInterruption(threadId, new Consumer<Pair<List<LLThread>, Integer>>() {
      public void consume(Pair<List<LLThread>, Integer> integerListPair) {
        GDBDriver.this.handleWatchpoint(num, (List)integerListPair.first, (Integer)integerListPair.second);
      }
    });
  }

  /**
   * A signal name and meaning make it a signal stop; a null pair reports a plain interruption.
   */
  private void processInterruption(@Nullable final Integer threadId, @Nullable final Pair<String, String> signalAndMeaning) {
    this.doProcessBreakpointOrInterruption(threadId, new Consumer<Pair<List<LLThread>, Integer>>() {
      public void consume(Pair<List<LLThread>, Integer> integerListPair) {
        if (signalAndMeaning != null) {
          GDBDriver.this.handleSignal((List)integerListPair.first, (Integer)integerListPair.second, (String)signalAndMeaning.first, (String)signalAndMeaning.second);
        } else {
          GDBDriver.this.handleInterrupted((List)integerListPair.first, (Integer)integerListPair.second);
        }

      }
    });
  }

  /**
   * Queued behind any running command. It re-reads the threads, drops the stop if the program is
   * running again, records the stopped thread as selected with no known frame, and only then calls
   * the handler.
   */
  private void doProcessBreakpointOrInterruption(@Nullable final Integer currentThreadId, @NotNull final Consumer<Pair<List<LLThread>, Integer>> handler) {
    if (handler == null)
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.doProcessBreakpointOrInterruption must not be null");
    this.executeAsyncCommand(new Command() {
      public Object run() throws ExecutionException {
        Pair threadsAndCurrentThreadIndex = null;

        try {
          threadsAndCurrentThreadIndex = GDBDriver.this.doGetThreads(currentThreadId);
          // GDB lists the threads of a resumed program as running: the stop is stale then too.
          Pair<List<LLThread>, Integer> threads = (Pair<List<LLThread>, Integer>)threadsAndCurrentThreadIndex.second;
          if ("running".equals(threads.first.get(threads.second).getState())) {
            return null;
          }
          // After a stop gdb has the stopped thread selected, and the selected frame is no longer
          // known.
          GDBDriver.this.myStoppedThreadId = (Integer)threadsAndCurrentThreadIndex.first;
          GDBDriver.this.myCurrentThreadId = GDBDriver.this.myStoppedThreadId;
          GDBDriver.this.myCurrentFrameNumber = null;
        } catch (GDBCommandException e) {
          // gdb refusing -thread-info because the target is running means the program already
          // resumed, so the stop is dropped.
          if (e.getMessage().matches("Cannot execute command .* while target running")) {
            return null;
          }

          throw e;
        }

        handler.consume((Pair)threadsAndCurrentThreadIndex.second);
        return null;
      }
    });
  }

  /**
   * Returns the thread id used, together with the threads sorted by id and the index of that
   * thread. For example, ids 3, 1, 2 with no current thread sort to 1, 2, 3 and pick id 1 at index
   * 0. An id that is not found logs a warning and uses index 0.
   */
  private Pair<Integer, Pair<List<LLThread>, Integer>> doGetThreads(@Nullable Integer currentThreadId) throws ExecutionException {
    GDBResponse.Record response = this.sendRequestAndWait("-thread-info", GDBResponse.ResultRecord.Type.done);
    // The threads are a list of tuples, each with its "id".
    List<GDBTuple> threads = ((GDBTuple)response.getResultList().get("threads", GDBTuple.class)).getAll(null, GDBTuple.class);
    List<LLThread> result = new ArrayList(threads.size());
    Iterator iterator = threads.iterator();

    while(iterator.hasNext()) {
      GDBTuple each = (GDBTuple)iterator.next();
      int id = this.getInt(each, response, "id");
      String state = (String)each.get("state", String.class);
      String workqueue = (String)each.get("workqueue", String.class);
      result.add(new LLThread(id, state, workqueue));
    }

    Collections.sort(result, new Comparator<LLThread>() {
      public int compare(LLThread o1, LLThread o2) {
        // Sorts ascending by id; subtraction is enough for the small positive ids gdb assigns.
        return o1.getId() - o2.getId();
      }
    });
    int currentThreadIndex = -1;

    int eachThreadId;
    for(int i = 0; i < result.size(); ++i) {
      eachThreadId = ((LLThread)result.get(i)).getId();
      if (currentThreadId == null) {
        currentThreadId = eachThreadId;
      }

      if (eachThreadId == currentThreadId) {
        currentThreadIndex = i;
      }
    }

    if (currentThreadIndex == -1) {
      OCDebuggerLog.LOG.warn("current frame " + currentThreadId + " not found in " + result);
      currentThreadIndex = 0;
    }

    return Pair.create(currentThreadId, Pair.create(result, currentThreadIndex));
  }

  /**
   * No expected type is given, so an error record comes back as a record. A reply without frames
   * throws gdb's error, and a message next to valid frames is shown as system output.
   */
  @NotNull
  public List<LLFrame> getFrames(final int threadId) throws ExecutionException {
    List list = (List)this.executeCommand(new Command<List<LLFrame>>() {
      public List<LLFrame> run() throws ExecutionException {
        GDBDriver.this.doSelectThread(threadId);
        GDBResponse.Record response = GDBDriver.this.sendRequestAndWait("-stack-list-frames", null);
        GDBTuple stack = (GDBTuple)response.getResultList().get("stack", GDBTuple.class);
        List<GDBTuple> frames = stack == null ? null : stack.getAll("frame", GDBTuple.class);
        if (frames == null) {
          throw GDBDriver.this.throwGDBError(response);
        } else {
          String msg = GDBDriver.this.getErrorMessage(response);
          if (msg != null) {
            GDBDriver.this.handleTargetOutput(msg + "\n", ProcessOutputTypes.SYSTEM);
          }

          List<LLFrame> result = new SmartList<LLFrame>();
          boolean invalid = false;
          Iterator iterator = frames.iterator();

          while(iterator.hasNext()) {
            GDBTuple each = (GDBTuple)iterator.next();
            int level = GDBDriver.this.getInt(each, response, "level");
            String func = (String)each.get("func", String.class);
            String file = (String)each.get("fullname", String.class);
            int line = -1;
            if (file != null) {
              // Lines are read only for frames with a source file; gdb's 1-based line becomes
              // 0-based, and frames without a file keep -1.
              line = GDBDriver.this.getInt(each, response, "line") - 1;
            }

            if (func == null) {
              // A frame without a function name gets a placeholder, and the whole reply is logged
              // afterwards for diagnosis.
              invalid = true;
              func = "<unknown routine>";
            }

            result.add(new LLFrame(level, func, file, line));
          }

          if (invalid) {
            OCDebuggerLog.LOG.error("Unexpected frames:\n" + StringUtil.join(frames, new Function<GDBTuple, String>() {
              public String fun(GDBTuple tuple) {
                return String.valueOf(tuple);
              }
            }, "\n"));
          }

          return result;
        }
      }
    });
    if (list == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getFrames must not return null");
    else
      return list;
  }

  /**
   * A SuspendedCommand, so it fails unless the target is suspended. Arguments come before locals
   * in the result.
   */
  @NotNull
  public List<LLValue> getVariables(final int threadId, final int frameNumber) throws ExecutionException {
    List list = (List)this.executeCommand(new SuspendedCommand<List<LLValue>>() {
      public List<LLValue> run() throws ExecutionException {
        GDBDriver.this.doSelectFrame(threadId, frameNumber);
        List<LLValue> result = new SmartList<LLValue>();
        GDBDriver.this.collectArguments(frameNumber, result);
        GDBDriver.this.collectLocals(result);
        return result;
      }
    });
    if (list == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getVariables must not return null");
    else
      return list;
  }

  /**
   * Skips the request when gdb already has the thread selected. A new thread makes the frame
   * unknown, because gdb then selects that thread's innermost frame.
   */
  private void doSelectThread(int threadId) throws ExecutionException {
    if (this.myCurrentThreadId == null || this.myCurrentThreadId != threadId) {
      this.sendRequestAndWait("-thread-select " + threadId, GDBResponse.ResultRecord.Type.done);
      this.myCurrentThreadId = threadId;
      this.myCurrentFrameNumber = null;
    }

  }

  /**
   * The thread is selected first, since frame numbers are relative to the selected thread.
   */
  private void doSelectFrame(int threadId, int frameNumber) throws ExecutionException {
    this.doSelectThread(threadId);
    if (this.myCurrentFrameNumber == null || this.myCurrentFrameNumber != frameNumber) {
      this.sendRequestAndWait("-stack-select-frame " + frameNumber, GDBResponse.ResultRecord.Type.done);
      this.myCurrentFrameNumber = frameNumber;
    }

  }

  /**
   * Print mode 2 asks gdb for simple values. The same frame is given as low and high, so exactly
   * one frame comes back, and its level is checked against the request.
   */
  private void collectArguments(int frame, List<LLValue> result) throws ExecutionException {
    GDBResponse.Record response = this.sendRequestAndWait("-stack-list-arguments 2 " + frame + " " + frame, GDBResponse.ResultRecord.Type.done);
    GDBTuple stackArgs = (GDBTuple)response.getResultList().get("stack-args", GDBTuple.class);
    GDBTuple frameData = (GDBTuple)stackArgs.get("frame", GDBTuple.class);
    if (!String.valueOf(frame).equals(frameData.get("level", String.class))) {
      throw unexpectedResponse(response);
    } else {
      collectVariables("varobj", (GDBTuple)frameData.get("args", GDBTuple.class), response, new CommonProcessors.CollectProcessor(result), LLValue.Kind.ARGUMENT, (LLValue)null);
    }
  }

  /**
   * Lists the locals of the frame already selected by doSelectFrame, using the same print mode.
   */
  private void collectLocals(List<LLValue> result) throws ExecutionException {
    GDBResponse.Record response = this.sendRequestAndWait("-stack-list-locals 2 ", GDBResponse.ResultRecord.Type.done);
    collectVariables("varobj", (GDBTuple)response.getResultList().get("locals", GDBTuple.class), response, new CommonProcessors.CollectProcessor(result), LLValue.Kind.LOCAL, (LLValue)null);
  }

  /**
   * Fake children are flattened: their own children take their place, recursively. Checked
   * failures inside the processor are carried out in a runtime exception and rethrown as the
   * ExecutionException or DBCannotCollectVariablesException that caused them.
   */
  @NotNull
  public List<LLValue> getVariableChildren(final LLValue variable) throws ExecutionException, DBCannotCollectVariablesException {
    List result = new SmartList();

    try {
      // fake children are expanded in place, their children are collected instead
      Processor<LLValue> processor = new Processor<LLValue>() {
        public boolean process(LLValue child) {
          if (child.isFake()) {
            try {
              GDBDriver.this.processVariableChildren(child, this);
            } catch (Exception e) {
              throw new RuntimeDBCannotCollectVariablesException(e);
            }
          } else {
            result.add(child);
          }

          return false;
        }
      };
      this.processVariableChildren(variable, processor);
    } catch (RuntimeDBCannotCollectVariablesException e) {
      if (ExceptionUtil.causedBy(e, ExecutionException.class)) {
        throw (ExecutionException)e.getCause();
      }

      if (ExceptionUtil.causedBy(e, DBCannotCollectVariablesException.class)) {
        throw (DBCannotCollectVariablesException)e.getCause();
      }
    }

    if (result == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getVariableChildren must not return null");
    else
      return result;
  }

  /**
   * Does nothing for a value without children. gdb's duplicate varobj name error is turned into
   * DBCannotCollectVariablesException; other failures propagate.
   */
  private void processVariableChildren(final LLValue variable, Processor<LLValue> processor) throws DBCannotCollectVariablesException, ExecutionException {
    if (variable.hasChildren()) {
      try {
        GDBResponse.Record response = (GDBResponse.Record)this.executeCommand(new SuspendedCommand<GDBResponse.Record>() {
          public GDBResponse.Record run() throws ExecutionException {
            try {
              return GDBDriver.this.sendRequestAndWait("-var-list-children \"" + variable.getId() + "\"", GDBResponse.ResultRecord.Type.done);
            } catch (GDBCommandException e) {
              if (GDBDriver.messageContains(e, "Duplicate variable object name")) {
                throw new GDBDriver.RuntimeDBCannotCollectVariablesException(e);
              } else {
                throw e;
              }
            }
          }
        });
        collectVariables("child", (GDBTuple)response.getResultList().get("children", GDBTuple.class), response, processor, variable.getKind(), variable);
      } catch (ExecutionException e) {
        if (ExceptionUtil.causedBy(e, RuntimeDBCannotCollectVariablesException.class)) {
          throw new DBCannotCollectVariablesException(e);
        } else {
          throw e;
        }
      }
    }

  }

  private void collectVariables(String key, GDBTuple varObjList, GDBResponse originalResponse, Processor<LLValue> processor, LLValue.Kind scope, LLValue parent) throws ExecutionException {
    Iterator iterator = varObjList.getAll(key, GDBTuple.class).iterator();
    // Arguments and locals come as plain {name,type,value} tuples: each gets a variable object in
    // the selected frame, named by the variable, so that its children can be listed. They are
    // deleted at the next stop.
    for (GDBTuple each : varObjList.getAll(null, GDBTuple.class)) {
      // The varobj is created in the selected frame and at the current frame, with a name gdb
      // chooses.
      String name = each.get("name", String.class);
      GDBResponse.Record created = this.sendRequestAndWait("-var-create - * \"" + escapeString(name) + "\"", GDBResponse.ResultRecord.Type.done);
      // Stores the source name under "exp", so readVariable shows the variable's name rather than
      // the generated varobj name.
      created.getResultList().add("exp", name);
      // Queued for deletion at the next suspension, like cached evaluations.
      this.myVarsDropPool.add(created);
      processor.process(this.readVariable(created.getResultList(), created, scope, (GDBResponse.Record)null, parent, false));
    }

    // Tuples under the given key are already varobjs, such as listed children, and are read
    // without creating anything.
    while(iterator.hasNext()) {
      GDBTuple each = (GDBTuple)iterator.next();
      LLValue gdbVariable = this.readVariable(each, originalResponse, scope, (GDBResponse.Record)null, parent, false);
      processor.process(gdbVariable);
    }

  }

  /**
   * Builds a value from a varobj tuple. The display name falls back to the varobj id, and a
   * missing value is fetched with -var-evaluate-expression. Only evaluations throw on gdb's UNDEF
   * type code. A FAKE_CHILD type code marks a fake child.
   */
  @NotNull
  private LLValue readVariable(@NotNull GDBTuple varTuple, @NotNull GDBResponse originalResponse, @NotNull LLValue.Kind scope, @Nullable GDBResponse.Record updateResponse, LLValue parent, boolean throwOnUnknownType) throws ExecutionException {
    if (varTuple == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.readVariable must not be null");
    if (originalResponse == null)
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.readVariable must not be null");
    if (scope == null)
      throw new IllegalArgumentException("Argument 2 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.readVariable must not be null");
    String id = (String)varTuple.get("name", String.class);
    String name = (String)varTuple.get("exp", String.class);
    if (name == null) {
      name = id;
    }

    String type = (String)varTuple.get("type", String.class);
    String dynamicType = (String)varTuple.get("dynamic_type", String.class);
    if (StringUtil.isEmptyOrSpaces(dynamicType)) {
      dynamicType = null;
    }

    // With an update response the stored value is stale, so the value is always re-read and the
    // type is taken from the update when present.
    String value = updateResponse != null ? null : (String)varTuple.get("value", String.class);
    if (value == null) {
      GDBResponse.Record resp = this.sendRequestAndWait("-var-evaluate-expression \"" + id + "\"", GDBResponse.ResultRecord.Type.done);
      value = (String)resp.getResultList().get("value", String.class);
      if (updateResponse != null) {
        String type1 = (String)updateResponse.getResultList().get("type", String.class);
        if (type1 != null) {
          type = type1;
        }

        String dynamicType1 = (String)updateResponse.getResultList().get("dynamic_type", String.class);
        if (dynamicType1 != null) {
          dynamicType = dynamicType1;
        }
      }
    }

    String typecode = (String)varTuple.get("typecode", String.class);
    if (throwOnUnknownType && "UNDEF".equals(typecode)) {
      throw new GDBDriver.RuntimeDBCannotEvaluateException("Unknown type of the expression.");
    } else {
      value = convertEncodedString(value);
      int childrenCount = this.getInt(varTuple, originalResponse, "numchild");
      String pointer = LLValue.getPointer(value);
      // For evaluations with a pointer, type "Foo *" and pointer "0x10" give "(Foo *)0x10",
      // otherwise the varobj id. For other values a child "x" of parent "p" gives "p.x", and a
      // top-level value uses its name.
      String referenceIdentity = scope == LLValue.Kind.EVALUATED ? (pointer != null ? "(" + type + ")" + pointer : id) : (parent == null ? name : parent.getReferenceExpression() + "." + name);
      LLValue value1 = new LLValue(id, name, this.fixType(type), this.fixType(dynamicType), value, scope, childrenCount, null, null, null, referenceIdentity, "FAKE_CHILD".equals(typecode));
      if (value1 == null)
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.readVariable must not return null");
      else
        return value1;
    }
  }

  /**
   * Removes single quotes, so "'Foo'" becomes "Foo".
   */
  private String fixType(@Nullable String type) {
    return type == null ? null : type.replace("'", "");
  }

  private static String escapeString(String text) {
    return StringUtil.escapeStringCharacters(text);
  }

  /**
   * Needs a suspended target. A timeout reports the expression through
   * DBEvaluationTimedOutException, and evaluation errors become DBCannotEvaluateException.
   */
  @NotNull
  public LLValue evaluate(final int threadId, final int frameNumber, final String expression) throws ExecutionException, DBCannotEvaluateException {
    LLValue value;
    try {
      value = (LLValue)this.executeCommand(new SuspendedCommand<LLValue>() {
        public LLValue run() throws ExecutionException {
          return GDBDriver.this.doEvaluate(threadId, frameNumber, expression);
        }
      }, true, expression);
    } catch (ExecutionException e) {
      if (ExceptionUtil.causedBy(e, RuntimeDBCannotEvaluateException.class)) {
        throw new DBCannotEvaluateException(e);
      }
      throw e;
    }

    if (value == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.evaluate must not return null");
    else
      return value;
  }

  /**
   * Selects the frame, then updates the cached varobj for the expression or creates and caches a
   * new one. gdb's generic creation error is replaced by "Cannot evaluate the expression."
   */
  private LLValue doEvaluate(int threadId, int frameNumber, String expression) throws ExecutionException {
    this.doSelectFrame(threadId, frameNumber);

    GDBResponse.Record response = this.myVarsCache.getFromCache(expression);
    GDBResponse.Record updateResponse = null;
    try {
      if (response != null) {
        String name = (String)response.getResultList().get("name", String.class);
        updateResponse = this.sendRequestAndWait("-var-update " + name, GDBResponse.ResultRecord.Type.done);
      } else {
        response = this.sendRequestAndWait("-var-create - * \"" + escapeString(expression) + "\"", GDBResponse.ResultRecord.Type.done);
        this.myVarsCache.putIntoCache(expression, response);
      }
    } catch (GDBCommandException e) {
      String message = e.getMessage();
      if (message == null || message.contains("unable to create variable object")) {
        message = "Cannot evaluate the expression.";
      }

      throw new GDBDriver.RuntimeDBCannotEvaluateException(message, e);
    }

    return this.readVariable(response.getResultList(), response, LLValue.Kind.EVALUATED, updateResponse, (LLValue)null, true);
  }

  /**
   * A thread id of -1 skips frame selection, so the command runs in whatever frame gdb has
   * selected.
   */
  public void executeConsoleCommand(String command) throws ExecutionException {
    this.executeConsoleCommand(-1, -1, command);
  }

  /**
   * In prompt mode the line is sent unchanged as gdb's awaited answer. Otherwise "run" is refused
   * and other lines are wrapped as console commands. No expected type is given, so gdb errors do
   * not throw.
   */
  public void executeConsoleCommand(final int threadId, final int frameNumber, final String command) throws ExecutionException {
    this.executeCommand(new ConsoleCommand<Object>() {
      public Object run() throws ExecutionException {
        if (threadId > 0) {
          GDBDriver.this.doSelectFrame(threadId, frameNumber);
        }

        if (GDBDriver.this.isInPromptMode) {
          GDBDriver.this.sendRequestAndWait(command, (GDBResponse.ResultRecord.Type)null);
        } else {
          String trimmed = command.trim();
          if ("run".equals(trimmed)) {
            GDBDriver.this.handleGDBOutput("Command '" + trimmed + "' is not supported.\n");
            return null;
          }

          GDBDriver.this.sendRequestAndWait(GDBDriver.createConsoleCommand(trimmed), (GDBResponse.ResultRecord.Type)null);
        }

        return null;
      }
    }, true, command);
  }

  public void handleCompletion(final String command, final int pos, final List<String> completions) throws ExecutionException {
    // GDB's own "complete" lists the command lines, one a line of its console output.
    this.executeCommand(new Command<Object>() {
      public Object run() throws ExecutionException {
        // Output is suppressed so the suggestions do not appear in the console. Only the text
        // before the cursor is completed: "b ma" with pos 4 sends "complete b ma".
        GDBDriver.this.sendRequestAndWait(GDBDriver.createConsoleCommand("complete " + command.substring(0, pos)), true, GDBResponse.ResultRecord.Type.done);
        for (String each : GDBDriver.this.myLastConsoleOutput.toString().split("\n")) {
          if (!each.isEmpty()) completions.add(each);
        }
        return null;
      }
    });
  }

  /**
   * Required variant: a missing key fails the same way as malformed text.
   */
  private int getInt(@NotNull GDBTuple tuple, @NotNull GDBResponse originalResponse, @NotNull String key) throws ExecutionException {
    if (tuple == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getInt must not be null");
    if (originalResponse == null)
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getInt must not be null");
    if (key == null)
      throw new IllegalArgumentException("Argument 2 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getInt must not be null");
    return this.getInt(tuple, originalResponse, key, false);
  }

  /**
   * A missing key returns null only when mayBeNull is set. Otherwise Integer.valueOf(null) throws
   * NumberFormatException, which is rethrown with the tuple, the last command and the whole
   * response.
   */
  @Nullable
  private Integer getInt(@NotNull GDBTuple tuple, @NotNull GDBResponse originalResponse, @NotNull String key, boolean mayBeNull) throws ExecutionException {
    if (tuple == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getInt must not be null");
    if (originalResponse == null)
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getInt must not be null");
    if (key == null)
      throw new IllegalArgumentException("Argument 2 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getInt must not be null");
    try {
      String value = (String)tuple.get(key, String.class);
      return value == null && mayBeNull ? null : Integer.valueOf(value);
    } catch (NumberFormatException e) {
      throw new ExecutionException("Unexpected response data for key " + key + " in: " + tuple + "\n\tlast command:" + this.myLastCommand + "\n\toriginal response:" + originalResponse, e);
    }
  }

  /**
   * Wraps a CLI line for MI. For example, info threads becomes -interpreter-exec console "info
   * threads", with quotes in the line escaped.
   */
  @NotNull
  private static String createConsoleCommand(String request) {
    String s = "-interpreter-exec console \"" + escapeString(request) + "\"";
    if (s == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.createConsoleCommand must not return null");
    else
      return s;
  }

  @NotNull
  private GDBResponse.Record sendRequestAndWait(@NotNull String command, @Nullable GDBResponse.ResultRecord.Type expectedType) throws ExecutionException {
    if (command == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.sendRequestAndWait must not be null");
    GDBResponse.Record record = this.sendRequestAndWait(command, false, expectedType);
    if (record == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.sendRequestAndWait must not return null");
    else
      return record;
  }

  /**
   * Exactly one response is read per request, so requests and results stay paired in order through
   * the one-slot queue.
   */
  @NotNull
  private GDBResponse.Record sendRequestAndWait(@NotNull String command, boolean suppressOutput, @Nullable GDBResponse.ResultRecord.Type expectedType) throws ExecutionException {
    if (command == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.sendRequestAndWait must not be null");
    this.sendRequest(command, suppressOutput);
    GDBResponse.Record record = this.waitForResponse(command, expectedType);
    if (record == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.sendRequestAndWait must not return null");
    else
      return record;
  }

  private void sendRequest(@NotNull String command, boolean suppressOutput) throws ExecutionException {
    if (command == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.sendRequest must not be null");
    // wait for the GDB prompt before sending the next command
    waitForSemaphore(this.myCommandSemaphore);
    // Taken again for this request; the next prompt, result or read-one-line notification releases
    // it.
    this.myCommandSemaphore.down();
    this.myLastCommand = command;
    this.myLastConsoleOutput.setLength(0);
    this.mySuppressOutputDuringCommand = suppressOutput;
    // Checked after taking the turn, because cleanupOnTermination releases the semaphore when gdb
    // exits; the waiting command then fails with ExecutionFinishedException instead of writing to
    // a dead pipe.
    if (this.isTerminated()) {
      throw new ExecutionFinishedException();
    } else {
      OCDebuggerLog.LOG.debug(">" + command);

      try {
        this.mySink.write((command + "\n").getBytes(this.myGdbCommandLine.getCharset()));
        this.mySink.flush();
      } catch (IOException e) {
        if (this.isTerminated()) {
          throw new ExecutionFinishedException(e);
        } else {
          throw new ExecutionException("Cannot send request", e);
        }
      }
    }
  }

  private boolean isTerminated() {
    return this.myProcessHandler.isProcessTerminating() || this.myProcessHandler.isProcessTerminated();
  }

  /**
   * A null expected type accepts any record. On a mismatch, the pair is logged unless it is an
   * expected "Inferior not executing" reply to -exec-interrupt. An error record then throws
   * GDBCommandException with gdb's message, and any other record throws an unexpected-response
   * error.
   */
  @NotNull
  private GDBResponse.Record waitForResponse(@NotNull String command, @Nullable GDBResponse.ResultRecord.Type expectedType) throws ExecutionException {
    if (command == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.waitForResponse must not be null");
    GDBResponse.Record result = this.doWaitForResponse();
    GDBResponse.RecordType resultType = result.getType();
    if (expectedType != null && !Comparing.equal(expectedType, resultType)) {
      if (!"-exec-interrupt".equals(command) || !"mi_cmd_exec_interrupt: Inferior not executing.".equals(this.getErrorMessage(result))) {
        OCDebuggerLog.LOG.warn(">" + command);
        OCDebuggerLog.LOG.warn("<" + result);
      }

      if (resultType == GDBResponse.ResultRecord.Type.error) {
        throw this.throwGDBError(result);
      } else {
        throw unexpectedResponse(result);
      }
    } else if (result == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.waitForResponse must not return null");
    else
      return result;
  }

  /**
   * Always throws; the declared return type lets callers write "throw throwGDBError(...)" so the
   * compiler sees the path end.
   */
  private ExecutionException throwGDBError(GDBResponse.Record result) throws GDBCommandException {
    String error = this.getErrorMessage(result);
    if (error == null) {
      error = "Cannot execute GDB command";
    }

    throw new GDBCommandException(error);
  }

  @Nullable
  private String getErrorMessage(@NotNull GDBResponse.Record result) {
    if (result == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.getErrorMessage must not be null");
    else
      return (String)result.getResultList().get("msg", String.class);
  }

  /**
   * Blocks until the output thread delivers a record; the null marker put at termination becomes
   * ExecutionFinishedException.
   */
  @NotNull
  private GDBResponse.Record doWaitForResponse() throws ExecutionException {
    GDBResponse.Record result;
    try {
      result = (GDBResponse.Record)this.myResultQueue.take().get();
      if (result == null) {
        throw new ExecutionFinishedException();
      }
    } catch (InterruptedException e) {
      throw new ExecutionException("Execution interrupted", e);
    }

    if (result == null)
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.doWaitForResponse must not return null");
    else
      return result;
  }

  private static ExecutionException unexpectedResponse(Object response) throws ExecutionException {
    return new ExecutionException("Unexpected response: " + response);
  }

  private static boolean messageContains(@NotNull ExecutionException e, @NotNull String string) {
    if (e == null)
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.messageContains must not be null");
    if (string == null)
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.messageContains must not be null");
    String message = e.getMessage();
    return message != null && message.contains(string);
  }

  private static boolean messageContains(@Nullable String message, @NotNull String contains) {
    if (contains == null)
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/execution/debugger/backend/gdb/GDBDriver.messageContains must not be null");
    else
      return message != null && message.contains(contains);
  }

  /**
   * An interrupted wait becomes an ExecutionException, so callers handle only one exception type.
   */
  private static void waitForSemaphore(Semaphore s) throws ExecutionException {
    try {
      s.waitForUnsafe();
    } catch (InterruptedException e) {
      throw new ExecutionException("Execution interrupted", e);
    }
  }

  /**
   * Runs on the output thread; every failure is logged so that one bad line does not stop the
   * listener from reading the next.
   */
  private void dispatchOutput(@Nullable String output) {
    try {
      this.doDispatchOutput(output);
    } catch (Throwable e) {
      OCDebuggerLog.LOG.error(e);
    }

  }

  /**
   * Null output handles gdb's exit, "(gdb)" releases the next request, and stream records go to
   * program output or the console. Everything else is parsed as a result or async record.
   */
  private void doDispatchOutput(@Nullable String output) throws GDBResponse.ResponseParseException, ExecutionException, InterruptedException {
    if (output != null) {
      OCDebuggerLog.LOG.debug("<" + output);
    }

    this.readOutputFully();
    if (output == null) {
      this.cleanupOnTermination();
      this.handleExited();
    } else if ("(gdb)".equals(output)) {
      this.myCommandSemaphore.up();
    } else {
      GDBResponse response = GDBResponse.parse(output);
      if (response instanceof GDBResponse.StreamRecord) {
        GDBResponse.StreamRecord stream = (GDBResponse.StreamRecord)response;
        GDBResponse.StreamRecord.Category category = stream.getCategory();
        // Target stream text is output of the debugged program.
        if (category == GDBResponse.StreamRecord.Category.target) {
          this.handleTargetOutput(stream.getText(), ProcessOutputTypes.STDOUT);
        } else if (category == GDBResponse.StreamRecord.Category.console || category == GDBResponse.StreamRecord.Category.log) {
          // Only console text is gathered for completion; log text is shown but not gathered.
          if (category == GDBResponse.StreamRecord.Category.console) {
            this.myLastConsoleOutput.append(stream.getText());
          }

          if (!this.mySuppressOutputDuringCommand) {
            this.handleGDBOutput(stream.getText());
          }
        }

      } else {
        boolean enteredPromptMode = false;
        if (response instanceof GDBResponse.AsyncRecord) {
          GDBResponse.AsyncRecord r = (GDBResponse.AsyncRecord)response;
          // gdb now waits for a line: the notification itself is handed to the waiting command as
          // its result, and the semaphore is released so the answer can be sent.
          if (r.getCategory() == GDBResponse.AsyncRecord.Category.notify && r.getType().getValue().equals("read-one-line")) {
            enteredPromptMode = true;
            this.isInPromptMode = true;
            this.handlePrompt((String)r.getResultList().get("prompt", String.class));
            this.myResultQueue.put(Ref.create((GDBResponse.Record)response));
            this.myCommandSemaphore.up();
          }
        }

        // Any other record means gdb no longer waits for an answer, so prompt mode ends.
        if (!enteredPromptMode) {
          if (this.isInPromptMode) {
            this.isInPromptMode = false;
            this.handlePrompt();
          }

          if (response instanceof GDBResponse.ResultRecord) {
            GDBResponse.RecordType type = ((GDBResponse.ResultRecord)response).getType();
            // Continuing and stepping results are not passed on to the waiting command.
            if (type != GDBResponse.ResultRecord.Type.continuing && type != GDBResponse.ResultRecord.Type.stepping) {
              if (type == GDBResponse.ResultRecord.Type.running) {
                this.handleRunning();
              }

              // An error record carrying a breakpoint-hit reason is reported as a hit too.
              if (type == GDBResponse.ResultRecord.Type.error) {
                GDBTuple tuple = ((GDBResponse.ResultRecord)response).getResultList();
                String reason = tuple.get("reason", String.class);
                if ("breakpoint-hit".equals(reason)) {
                  this.processBreakpointHit(tuple, response);
                }
              }

              // With commands taken while the program runs, GDB may skip the prompt after a result:
              // the result lets the next command go as well.
              this.myCommandSemaphore.up();
              this.myResultQueue.put(Ref.create((GDBResponse.Record)response));
            }
          } else {
            if (!(response instanceof GDBResponse.AsyncRecord)) {
              throw unexpectedResponse(output);
            }

            GDBResponse.AsyncRecord asyncResponse = (GDBResponse.AsyncRecord)response;
            GDBResponse.AsyncRecord.Category category = asyncResponse.getCategory();
            String type = asyncResponse.getType().getValue();
            GDBTuple resultTuple = asyncResponse.getResultList();
            if (category == GDBResponse.AsyncRecord.Category.notify) {
              // gdb finished the breakpoint's commands before the timeout: the alarm is cancelled
              // and the hit is reported now.
              if (type.equals("breakpoint-command-completed") && this.myPendingBreakpointRunnable != null) {
                this.myPendingBreakpointAlarm.cancelAllRequests();
                this.myPendingBreakpointRunnable.run();
              }
            } else if (category == GDBResponse.AsyncRecord.Category.exec && type.equals("stopped")) {
              String reason = resultTuple.get("reason", String.class);
              if ("breakpoint-hit".equals(reason)) {
                this.processBreakpointHit(resultTuple, response);
              } else if (!"end-stepping-range".equals(reason) && !"function-finished".equals(reason) && !"location-reached".equals(reason)) {
                if ("signal-received".equals(reason)) {
                  // A stop caused by doInterruptAndWait's own interruption releases it and is not
                  // reported.
                  if (this.myInterrupted.tryUp()) {
                    return;
                  }

                  int threadId = this.getInt(resultTuple, response, "thread-id");
                  String signame = (String)resultTuple.get("signal-name", String.class);
                  String signalMeaning = (String)resultTuple.get("signal-meaning", String.class);
                  // SIGTERM and SIGKILL are treated as the program's termination rather than as a
                  // pause.
                  if (!"SIGTERM".equals(signame) && !"SIGKILL".equals(signame)) {
                    this.processInterruption(threadId, signame != null && signalMeaning != null ? Pair.create(signame, signalMeaning) : null);
                  } else {
                    this.handleTargetTerminated();
                  }
                } else if ("exited".equals(reason)) {
                  // For example, "012" parses as 10.
                  String value = (String)resultTuple.get("exit-code", String.class);
                  // the exit code is reported in octal
                  int exitCode = Integer.parseInt(value, 8);
                  this.handleTargetFinished(exitCode, (String)null);
                } else if ("exited-normally".equals(reason)) {
                  this.handleTargetFinished(0, (String)null);
                } else if ("exited-signalled".equals(reason)) {
                  this.handleTargetTerminated();
                } else {
                  // Any other reason that is not a watchpoint trigger is reported as a plain
                  // interruption, with the thread id allowed to be missing.
                  if (!"watchpoint-trigger".equals(reason) && !"read-watchpoint-trigger".equals(reason) && !"access-watchpoint-trigger".equals(reason)) {
                    // gdb reports that a watched expression left its scope; the watchpoint number
                    // is passed to the handler.
                    if ("watchpoint-scope".equals(reason)) {
                      int wpnum = this.getInt(resultTuple, response, "wpnum");
                      this.handleWatchpointScope(wpnum);
                    } else {
                      Integer threadId = this.getInt(resultTuple, response, "thread-id", true);
                      this.processInterruption(threadId, (Pair)null);
                    }
                  } else {
                    GDBTuple wpt = null;
                    // The keys are tried in order and the first present tuple wins; with none
                    // present, the stop is reported as an interruption.
                    String[] tupleKeys = new String[]{"wpt", "hw-rwpt", "hw-awpt"};
                    String[] array = tupleKeys;
                    int length = tupleKeys.length;

                    for(int i = 0; i < length; ++i) {
                      String tupleKey = array[i];
                      wpt = (GDBTuple)resultTuple.get(tupleKey, GDBTuple.class);
                      if (wpt != null) {
                        break;
                      }
                    }

                    if (wpt != null) {
                      int number = this.getInt(wpt, response, "number");
                      int threadId = this.getInt(resultTuple, response, "thread-id");
                      this.processWatchpoint(number, threadId);
                    } else {
                      Integer threadId = this.getInt(resultTuple, response, "thread-id", true);
                      this.processInterruption(threadId, (Pair)null);
                    }
                  }

                }
              } else {
                int threadId = this.getInt(resultTuple, response, "thread-id");
                this.processInterruption(threadId, (Pair)null);
              }
            }
          }
        }
      }
    }
  }

  /**
   * A breakpoint with commands is reported only after they complete or after the timeout; any
   * other hit is reported at once.
   */
  private void processBreakpointHit(GDBTuple resultTuple, GDBResponse originalResponse) throws ExecutionException {
    final int num = this.getInt(resultTuple, originalResponse, "bkptno");
    final int thread = this.getInt(resultTuple, originalResponse, "thread-id");
    if ("yes".equals(resultTuple.get("commands", String.class))) {
      // the breakpoint has commands: report the hit once they complete or after a timeout
      synchronized(this.myPendingBreakpointLock) {
        this.myPendingBreakpointRunnable = new Runnable() {
          public void run() {
            synchronized(GDBDriver.this.myPendingBreakpointLock) {
              // Reports only while the runnable is still pending and the program has not exited or
              // finished, so an early report by the completion notice is not repeated by the
              // alarm.
              if (GDBDriver.this.myPendingBreakpointRunnable != null && GDBDriver.this.getState() != DebuggerBackendDriver.TargetState.EXITED && GDBDriver.this.getState() != DebuggerBackendDriver.TargetState.FINISHED) {
                GDBDriver.this.processBreakpoint(num, thread);
                GDBDriver.this.myPendingBreakpointRunnable = null;
              }
            }
          }
        };
        // Waits 1000 ms for breakpoint-command-completed before reporting anyway.
        this.myPendingBreakpointAlarm.addRequest(this.myPendingBreakpointRunnable, 1000);
      }
    } else {
      this.processBreakpoint(num, thread);
    }

  }

  /**
   * The null marker wakes a command waiting for a reply, and both semaphores are released. A
   * waiting sender then sees the terminated process, and an interrupt waiter stops waiting.
   */
  private void cleanupOnTermination() {
    this.readOutputFully();
    this.closeOutputReaders();
    if (this.myInputTerminal != null) {
      this.myInputTerminal.close();
    }

    try {
      this.myResultQueue.put(new Ref((Object)null));
    } catch (InterruptedException e) {
      OCDebuggerLog.LOG.error(e);
    }

    this.myCommandSemaphore.up();
    this.myInterrupted.up();
  }

  private <T> T executeCommand(Command<T> c) throws ExecutionException {
    return this.executeCommand(c, false, (String)null);
  }

  /**
   * Blocks the caller for up to 30000 ms. On a timeout the command stays queued and may still run
   * later, and an evaluation reports its expression in the timeout error.
   */
  private <T> T executeCommand(Command<T> c, boolean isEvaluation, @Nullable String expression) throws ExecutionException {
    try {
      ExecutionResult<T> result = this.doExecuteCommand(c, false);
      return (T) result.get(isEvaluation ? 30000L : 30000L, TimeUnit.MILLISECONDS);
    } catch (TimeoutException e) {
      if (isEvaluation) {
        throw new DBEvaluationTimedOutException(expression);
      } else {
        throw new DBTimedOutException(OCBundle.message("debug.command.error.timedOut"));
      }
    }
  }

  /**
   * The caller does not wait; failures are only logged, at info level when execution has finished
   * and at error level otherwise.
   */
  private void executeAsyncCommand(Command<?> c) {
    this.doExecuteCommand(c, true);
  }

  /**
   * State is checked when the runnable runs, not when it is queued. Every command fails once the
   * target has exited, SuspendedCommand subtypes need SUSPENDED, and prompt mode admits only
   * ConsoleCommand, which also needs SUSPENDED since it extends SuspendedCommand.
   */
  private <T> ExecutionResult<T> doExecuteCommand(final Command<T> c, final boolean async) {
    final ExecutionResult<T> result = new ExecutionResult();
    this.myCommandProcessor.add(new Runnable() {
      public void run() {
        try {
          if (GDBDriver.this.getState() == DebuggerBackendDriver.TargetState.EXITED) {
            throw new DBIllegalStateException(OCBundle.message("debug.command.error.exited"));
          }

          if (c instanceof SuspendedCommand && GDBDriver.this.getState() != DebuggerBackendDriver.TargetState.SUSPENDED) {
            throw new DBIllegalStateException(OCBundle.message("debug.command.error.notSuspended"));
          }

          if (!(c instanceof ConsoleCommand) && GDBDriver.this.isInPromptMode) {
            throw new DBIllegalStateException(OCBundle.message("debug.command.error.inPrompt"));
          }

          result.set(c.run());
        } catch (Throwable e) {
          if (async) {
            if (ExceptionUtil.causedBy(e, ExecutionFinishedException.class)) {
              OCDebuggerLog.LOG.info("Cannot execute async command because execution has finished", e);
            } else {
              OCDebuggerLog.LOG.error("Cannot execute async command", e);
            }
          }

          result.setException(e);
        }

      }
    });
    return result;
  }

  /**
   * Carries an evaluation failure out of a Command run; evaluate finds it in the cause chain and
   * rethrows DBCannotEvaluateException.
   */
  private static class RuntimeDBCannotEvaluateException extends RuntimeException {
    private RuntimeDBCannotEvaluateException(String message) {
      super(message);
    }

    private RuntimeDBCannotEvaluateException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /**
   * Carries a checked failure out of a Processor or a Command, keeping the cause's message; it is
   * unwrapped back to the cause by the caller.
   */
  private static class RuntimeDBCannotCollectVariablesException extends RuntimeException {
    private RuntimeDBCannotCollectVariablesException(Throwable cause) {
      super(cause.getMessage(), cause);
    }
  }

  /**
   * Carries a breakpoint or watchpoint failure out of a Command run; the public methods find it in
   * the cause chain and rethrow DBCannotSetBreakpointException.
   */
  private static class RuntimeDBCannotSetBreakpointException extends RuntimeException {
    private RuntimeDBCannotSetBreakpointException(String message) {
      super(message);
    }

    private RuntimeDBCannotSetBreakpointException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /**
   * The only kind accepted while gdb waits in prompt mode; like SuspendedCommand, it still needs a
   * suspended target.
   */
  private interface ConsoleCommand<T> extends SuspendedCommand<T> {
  }

  /**
   * Marks commands that doExecuteCommand runs only while the target is SUSPENDED.
   */
  private interface SuspendedCommand<T> extends Command<T> {
  }

  /**
   * One unit of work run on the command queue thread; its result or exception is handed back
   * through ExecutionResult.
   */
  private interface Command<T> {
    @Nullable
    T run() throws ExecutionException;
  }

}
