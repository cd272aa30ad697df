/*
 * Runs the native LLDB front end as a child process and drives it over a socket, turning the base
 * driver's debugger actions into named requests with string arguments and the front end's events
 * into handler calls. start must finish before any other method: it creates the process handler
 * and the client and blocks in connect until the socket answers. Requests are serialized by
 * myRequestLock, and each one waits up to TIMEOUT for its Reply. Events and the end of the process
 * run one after another on a single-threaded executor, so handleEvent and the exit cleanup never
 * overlap. The current thread of the last stop is kept for the step commands.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.google.protobuf.DynamicMessage;
import com.google.protobuf.GeneratedMessage;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.util.Key;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotSetBreakpointException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLBreakpoint;
import com.jetbrains.cidr.execution.debugger.backend.LLFrame;
import com.jetbrains.cidr.execution.debugger.backend.LLSymbolicBreakpoint;
import com.jetbrains.cidr.execution.debugger.backend.LLThread;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.LLWatchpoint;
import com.jetbrains.cidr.execution.debugger.evaluation.OCEvaluationUtil;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceDebugInfo;
import com.jetbrains.cidr.execution.ipcUtils.ProtobufClient;
import com.jetbrains.cidr.execution.ipcUtils.ProtobufFailedToSendRequestException;
import com.jetbrains.cidr.execution.ipcUtils.ProtobufTimeoutException;
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBProtocol.Event;
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBProtocol.Reply;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drives LLDB through its front end, a native program that ships with the product (the IDE's
 * bin/LLDBFrontend): the driver starts it with the path of a Unix domain socket, connects to it
 * there with a ProtobufClient, sends it the messages of LLDBProtocol one at a time, each answered by
 * a Reply, and hears what the program does from its Events. The program's output goes to the
 * readers' files, as with GDB.
 */
public class LLDBDriver extends DebuggerBackendDriver {
  /**
   * In milliseconds (30 seconds), used both for the wait for the socket in connect and for each
   * request's wait for its reply.
   */
  private static final long TIMEOUT = 30000;
  private OSProcessHandler myProcessHandler;
  private ProtobufClient<LLDBProtocol.Envelope> myClient;
  /**
   * Held for the whole send-and-wait in request, so at most one request is outstanding at any
   * time.
   */
  private final Object myRequestLock = new Object();
  /**
   * The one thread that runs every event handler and the termination cleanup, in the order they
   * were queued.
   */
  private final ExecutorService myEvents = Executors.newSingleThreadExecutor();
  /**
   * Written on the event thread and read by the step methods on the caller's thread, hence
   * volatile; it is 1 until the first stop arrives.
   */
  private volatile int myStoppedThreadId = 1;

  public LLDBDriver(@NotNull Handler handler) {
    super(handler);
  }

  @NotNull
  public ProcessHandler getProcessHandler() {
    // Null until start has created the process.
    return myProcessHandler;
  }

  public void start(@NotNull GeneralCommandLine targetCommandLine, @Nullable String architectureId, boolean isRemote) throws ExecutionException {
    // Kept for load and launch, which read the executable, folder, environment and arguments from
    // it.
    myTargetCommandLine = targetCommandLine;
    File frontend = OCPathManager.getBinFile("LLDBFrontend");
    if (!frontend.canExecute()) {
      throw new ExecutionException(OCBundle.message("debugger.backendNotAvailable", DebuggerBackend.LLDB.getName()));
    }
    String socket;
    try {
      // A fresh temporary folder gives the socket a path that no other session uses; the front end
      // creates the socket file there, and connect waits for it.
      File folder = Files.createTempDirectory("lldb").toFile();
      folder.deleteOnExit();
      socket = new File(folder, "socket").getPath();
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
    GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.setExePath(frontend.getAbsolutePath());
    commandLine.addParameter(socket);
    commandLine.setWorkDirectory(targetCommandLine.getWorkDirectory());
    myProcessHandler = new OSProcessHandler(commandLine.createProcess(), commandLine.getCommandLineString());
    myProcessHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        // Only the front end's own output reaches this listener, and it goes to the debug log; the
        // debugged program's output goes to the readers' files.
        OCDebuggerLog.LOG.debug("<" + event.getText());
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        // Queued behind any pending events so they are handled first; the program's remaining
        // output is then flushed, the readers closed and the client torn down before the handler
        // hears of the exit.
        myEvents.execute(new Runnable() {
          public void run() {
            readOutputFully();
            closeOutputReaders();
            myClient.tearDown();
            handleExited();
          }
        });
      }
    });
    // Every incoming message reaches this consumer, but only Events are acted on here; a Reply
    // goes to the request waiting for it.
    myClient = new ProtobufClient<LLDBProtocol.Envelope>(new Consumer<GeneratedMessage>() {
      public void consume(final GeneratedMessage message) {
        if (message instanceof Event) {
          myEvents.execute(new Runnable() {
            public void run() {
              handleEvent((Event)message);
            }
          });
        }
      }
    }, LLDBProtocol.PARSER);
    // Blocks until the client is connected, or throws if the front end never opens the socket.
    connect(socket);
  }

  /**
   * The front end makes the socket once it is ready; it is tried for the request timeout.
   */
  private void connect(String socket) throws ExecutionException {
    // Polls every 100 ms, and each pass tries to connect only once the socket file exists; tries
    // come at waited = 0, 100, …, 30000, so about 30 seconds of sleeping before giving up.
    for (long waited = 0; ; waited += 100) {
      if (new File(socket).exists()) {
        try {
          myClient.tryToConnect(socket);
          return;
        }
        catch (IOException | InvocationTargetException e) {
          // The file can exist before the front end accepts connections, so a failed attempt is
          // only logged and tried again.
          OCDebuggerLog.LOG.debug(e);
        }
      }
      // Also gives up as soon as the front end has died, without waiting out the timeout.
      if (waited >= TIMEOUT || !myProcessHandler.getProcess().isAlive()) {
        throw new ExecutionException(OCBundle.message("debugger.backendNotAvailable", DebuggerBackend.LLDB.getName()));
      }
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException e) {
        throw new ExecutionException(e.getMessage(), e);
      }
    }
  }

  /**
   * Sends a request and waits for its reply; a reply with an error throws it.
   */
  @NotNull
  private Reply request(String command, Object... args) throws ExecutionException {
    List<String> strings = new ArrayList<String>();
    // Every argument is sent as text: ints and booleans become their decimal or true/false form,
    // and null becomes "null".
    for (Object each : args) strings.add(String.valueOf(each));
    // A one-element array, so the anonymous consumer can hand the reply back.
    final Reply[] reply = new Reply[1];
    // One request at a time, so that each reply meets the handler of its own request.
    synchronized (myRequestLock) {
      try {
        myClient.sendMessageAndWaitForReply(new LLDBProtocol.Request(command, strings), Reply.class, new Consumer<Reply>() {
          public void consume(Reply r) {
            reply[0] = r;
          }
        }, TIMEOUT);
      }
      catch (ProtobufTimeoutException e) {
        throw new ExecutionException("The LLDB front end did not answer " + command, e);
      }
      catch (ProtobufFailedToSendRequestException e) {
        throw new ExecutionException("Cannot send " + command + " to the LLDB front end", e);
      }
    }
    // Returning with no reply delivered is reported as the front end having exited.
    if (reply[0] == null) throw new ExecutionException("The LLDB front end has exited");
    String error = reply[0].getString("error");
    // An empty error means success; a reply that never sets the field also has an empty string
    // there, so it passes.
    if (!error.isEmpty()) throw new ExecutionException(error);
    return reply[0];
  }

  /**
   * Tells the handler what the front end heard from the program; its output written so far comes
   * first.
   */
  void handleEvent(@NotNull Event event) {
    // Flushes the program's output first, so its text appears before the stop or exit it led to.
    readOutputFully();
    // Kinds other than the four handled here are ignored.
    String kind = event.getString("kind");
    if (kind.equals("running")) {
      handleRunning();
    }
    else if (kind.equals("exited")) {
      // A program the driver killed has been told as terminated already.
      if (getState() != TargetState.FINISHED) handleTargetFinished(event.getInt("number"), null);
    }
    else if (kind.equals("scope")) {
      handleWatchpointScope(event.getInt("number"));
    }
    else if (kind.equals("stopped")) {
      List<LLThread> threads = new ArrayList<LLThread>();
      for (DynamicMessage each : event.<DynamicMessage>getList("threads")) {
        threads.add(new LLThread((Integer)field(each, "id"), (String)field(each, "state"), null));
      }
      // current is an index into the threads list, not a thread id; with threads [id 7, id 9] and
      // current 1, myStoppedThreadId becomes 9.
      int current = event.getInt("current");
      myStoppedThreadId = threads.get(current).getId();
      String reason = event.getString("reason");
      if (reason.equals("breakpoint")) {
        // For a breakpoint or watchpoint stop, number is the id that the front end returned when
        // it was set.
        handleBreakpoint(event.getInt("number"), threads, current);
      }
      else if (reason.equals("watchpoint")) {
        handleWatchpoint(event.getInt("number"), threads, current);
      }
      else if (reason.equals("signal")) {
        String signal = event.getString("signal");
        // SIGTERM and SIGKILL end the program, as with GDB.
        if (signal.equals("SIGTERM") || signal.equals("SIGKILL")) handleTargetTerminated();
        else handleSignal(threads, current, signal, event.getString("meaning"));
      }
      else {
        // Any other reason, including an empty one, is handled as an interruption.
        handleInterrupted(threads, current);
      }
    }
  }

  private static Object field(DynamicMessage message, String name) {
    return message.getField(message.getDescriptorForType().findFieldByName(name));
  }

  /**
   * Loads the program; for attaching, an empty target that the attach fills.
   */
  public void load(boolean forAttach) throws ExecutionException {
    // The empty path asks for the empty target that the attach fills.
    request("load", forAttach ? "" : myTargetCommandLine.getExePath());
  }

  public void loadForRemote(@NotNull AMDeviceDebugInfo debugInfo, @NotNull String buildPath) throws ExecutionException {
    // Always throws, whatever the arguments.
    throw new ExecutionException("The LLDB front end debugs programs of this machine only: choose GDB for a device");
  }

  /**
   * Starts the program with its arguments, environment and folder, its output going to the
   * readers' files.
   */
  public void launch() throws ExecutionException {
    printTargetCommandLine(myTargetCommandLine);
    // The readers are set up before launching, so their files exist for the front end to write to;
    // a failed launch closes them again.
    initReaders();
    boolean error = true;
    try {
      // Argument layout: folder, stdout file, stderr file, count of environment entries, the
      // entries as KEY=VALUE, then the program's parameters. With env {A=1} and parameter x it is
      // [dir, out, err, 1, A=1, x]; the count tells the entries apart from the parameters.
      List<Object> args = new ArrayList<Object>();
      File folder = myTargetCommandLine.getWorkDirectory();
      // With no work directory set, the JVM's current directory is sent as an absolute path.
      args.add(folder == null ? new File(".").getAbsolutePath() : folder.getAbsolutePath());
      args.add(myReaders.getOutFile().getAbsolutePath());
      args.add(myReaders.getErrFile().getAbsolutePath());
      Map<String, String> env = myTargetCommandLine.getEnvParams();
      args.add(env == null ? 0 : env.size());
      if (env != null) {
        for (Map.Entry<String, String> each : env.entrySet()) args.add(each.getKey() + "=" + each.getValue());
      }
      args.addAll(myTargetCommandLine.getParametersList().getParameters());
      request("launch", args.toArray());
      error = false;
    }
    finally {
      if (error) closeOutputReaders();
    }
  }

  public void attachTo(int pid) throws ExecutionException {
    request("attach", pid);
    // The handler is told only after the front end has confirmed the attach.
    handleAttachSucceeded(pid);
  }

  public void detach() throws ExecutionException {
    request("detach");
  }

  public void resumeIfNeededAfterAttach() throws ExecutionException {
    // After an attach the program is always resumed.
    resume();
  }

  public boolean resume() throws ExecutionException {
    request("resume");
    // Always true; a failure throws instead.
    return true;
  }

  /**
   * False when the program is not running: nothing to stop.
   */
  public boolean interrupt() throws ExecutionException {
    // Sends no request unless the program is running.
    if (getState() != TargetState.RUNNING) return false;
    request("interrupt");
    return true;
  }

  public void stepOver() throws ExecutionException {
    // Each step command acts on the current thread of the last stop, not on a thread the caller
    // chose.
    request("next", myStoppedThreadId);
  }

  public void stepInto() throws ExecutionException {
    request("step", myStoppedThreadId);
  }

  public void stepOut() throws ExecutionException {
    request("finish", myStoppedThreadId);
  }

  public boolean abort() throws ExecutionException {
    request("kill");
    // Termination is reported at once, without waiting for the front end's exited event.
    handleTargetTerminated();
    return true;
  }

  /**
   * LLDB moves a breakpoint on a line with no code to the next line that has some, or leaves it
   * without a place: either is no code at this line, as with GDB.
   */
  public List<LLBreakpoint> addBreakpoint(String path, int line, @Nullable String condition)
    throws ExecutionException, DBCannotSetBreakpointException {
    Reply reply = condition == null ? request("break", path, line + 1) : request("break", path, line + 1, condition);
    int number = reply.getInt("number");
    List<Integer> lines = reply.getList("lines");
    if (lines.isEmpty() || lines.get(0) != line + 1) {
      request("delete", number);
      throw new DBCannotSetBreakpointException(new ExecutionException("No code at this line"));
    }
    // One breakpoint, carrying the caller's 0-based line.
    return Arrays.asList(new LLBreakpoint(number, path, line, false, condition, null));
  }

  @NotNull
  public LLSymbolicBreakpoint addSymbolicBreakpoint(String name) throws ExecutionException {
    return new LLSymbolicBreakpoint(request("symbol", name).getInt("number"));
  }

  /**
   * A watchpoint of the frame's lifetime ends with the frame; a persistent one lives on.
   */
  @NotNull
  public LLWatchpoint addWatchpoint(int threadId, int frameNumber, LLValue value, String expr, LLWatchpoint.Lifetime lifetime,
                                    LLWatchpoint.AccessType accessType)
    throws ExecutionException, DBCannotSetBreakpointException {
    // Refused while running, before any request is sent.
    if (getState() == TargetState.RUNNING) throw new DBCannotSetBreakpointException(new ExecutionException("Cannot set watchpoint while program is running"));
    // WRITE gives read=false, write=true; READ gives read=true, write=false; any other access type
    // sets both.
    boolean read = accessType != LLWatchpoint.AccessType.WRITE, write = accessType != LLWatchpoint.AccessType.READ;
    try {
      // The last argument is true only for a frame-lifetime watchpoint.
      Reply reply = request("watch", threadId, frameNumber, expr, read, write, lifetime == LLWatchpoint.Lifetime.STACK_FRAME);
      return new LLWatchpoint(reply.getInt("number"), expr);
    }
    catch (ExecutionException e) {
      // Any failure, including a timeout or an error reply, becomes a breakpoint-setting failure.
      throw new DBCannotSetBreakpointException(e);
    }
  }

  public void removeCodepoints(@NotNull Collection<Integer> ids) throws ExecutionException {
    // An empty collection sends nothing; otherwise every id goes in a single delete request.
    if (!ids.isEmpty()) request("delete", ids.toArray());
  }

  @NotNull
  public List<LLFrame> getFrames(int threadId) throws ExecutionException {
    List<LLFrame> result = new ArrayList<LLFrame>();
    for (DynamicMessage each : request("frames", threadId).<DynamicMessage>getList("frames")) {
      String file = (String)field(each, "file");
      // An empty file means no source: the frame gets a null file and line -1, otherwise the line
      // is turned back to 0-based.
      result.add(new LLFrame((Integer)field(each, "number"), (String)field(each, "function"), file.isEmpty() ? null : file,
                             file.isEmpty() ? -1 : (Integer)field(each, "line") - 1));
    }
    return result;
  }

  @NotNull
  public List<LLValue> getVariables(int threadId, int frameNumber) throws ExecutionException {
    Reply reply = request("variables", threadId, frameNumber);
    // The reply's number is the argument count, so that many leading values are marked as
    // arguments.
    return readValues(reply, LLValue.Kind.LOCAL, reply.getInt("number"));
  }

  @NotNull
  public List<LLValue> getVariableChildren(LLValue variable) throws ExecutionException {
    // A value without children costs no request.
    if (!variable.hasChildren()) return new ArrayList<LLValue>();
    // Children take their parent's kind, with no arguments among them.
    return readValues(request("children", variable.getId()), variable.getKind(), 0);
  }

  public List<LLValue> getVariableChildrenRange(LLValue variable, int offset, int count) throws ExecutionException {
    List<LLValue> children = getVariableChildren(variable);
    // Fetches every child and then slices; with 10 children, offset 8 and count 5, the end is
    // capped to give children 8 and 9.
    return children.subList(offset, Math.min(offset + count, children.size()));
  }

  public int getChildrenCount(LLValue variable) {
    // Read from the value itself; no request is made.
    return variable.getChildrenCount();
  }

  /**
   * An evaluated pointer is known by its type and address, as with GDB, other values by their
   * expression.
   */
  @NotNull
  public LLValue evaluate(int threadId, int frameNumber, String expression) throws ExecutionException, DBCannotEvaluateException {
    Reply reply;
    try {
      reply = request("evaluate", threadId, frameNumber, expression);
    }
    catch (ExecutionException e) {
      // Only the message survives; the cause is dropped.
      throw new DBCannotEvaluateException(e.getMessage());
    }
    // Only the first value of the reply is used.
    DynamicMessage value = reply.<DynamicMessage>getList("values").get(0);
    String type = (String)field(value, "type"), text = (String)field(value, "value");
    // When a pointer is found in the text, the value's evaluation expression becomes a cast of it
    // to the type, for example "(int *)" followed by the pointer; otherwise it is the expression
    // as typed.
    String pointer = LLValue.getPointer(text);
    return new LLValue((String)field(value, "id"), expression, type, null, text, LLValue.Kind.EVALUATED,
                       (Integer)field(value, "children"), null, null, null, pointer != null ? "(" + type + ")" + pointer : expression, false);
  }

  /**
   * The values of the reply, of the kind but for the first ones, the arguments.
   */
  private static List<LLValue> readValues(Reply reply, LLValue.Kind kind, int arguments) {
    List<LLValue> result = new ArrayList<LLValue>();
    for (DynamicMessage each : reply.<DynamicMessage>getList("values")) {
      // result.size() is the index of the value being added; with arguments 2, values 0 and 1
      // become ARGUMENT and the rest take the given kind.
      result.add(new LLValue((String)field(each, "id"), (String)field(each, "name"), (String)field(each, "type"), null,
                             (String)field(each, "value"), result.size() < arguments ? LLValue.Kind.ARGUMENT : kind, (Integer)field(each, "children"),
                             null, null, null, (String)field(each, "expression"), false));
    }
    return result;
  }

  public List<LLValue> arraySlice(int threadId, int frameNumber, LLValue var, int offset, int count,
                                  @Nullable Function<Void, Boolean> expired)
    throws ExecutionException, DBCannotEvaluateException {
    List<LLValue> result = new ArrayList<LLValue>();
    for (int index = offset; index < offset + count; index++) {
      // Each element is its own evaluate request, on an expression that casts the pointer and
      // indexes it: count 3 from offset 4 sends indexes 4, 5 and 6.
      String expression = "((" + OCEvaluationUtil.mangleType(this, var.getBestType()) + ")" + var.getPointer() + ")[" + index + "]";
      result.add(evaluate(threadId, frameNumber, expression));
      // Checked after each element, so when count is positive at least one is evaluated, and the
      // elements gathered so far are returned.
      if (expired != null && expired.fun(null)) break;
    }
    return result;
  }

  /**
   * LLDB's own answer to a command of its command line.
   */
  public void executeConsoleCommand(String command) throws ExecutionException {
    // Each text of the reply goes to the console through the same path as GDB's output.
    for (String each : request("execute", command).<String>getList("texts")) handleGDBOutput(each);
  }

  /**
   * LLDB's own completions of its command line.
   */
  public void handleCompletion(String command, int pos, List<String> completions) throws ExecutionException {
    // Only the text before the cursor is sent, and the completions are appended to the caller's
    // list.
    completions.addAll(request("complete", command.substring(0, pos)).<String>getList("texts"));
  }
}
