/*
 * Base for a debugger driver: subclasses implement the commands and report events through the
 * protected handle methods, which first record the target state and then forward the event to the
 * Handler. The state becomes SUSPENDED on interrupt, breakpoint, watchpoint, signal or attach. It
 * becomes RUNNING when running, FINISHED on a finish or termination, and EXITED on exit.
 * Watchpoint scope, output and prompt events leave the state as it is. The program's output comes
 * through FileOutputReaders made by initReaders, drained by readOutputFully and released by
 * closeOutputReaders. convertEncodedString turns the octal byte escapes in debugger text back into
 * strings.
 */
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import com.intellij.util.Function;
import com.jetbrains.cidr.execution.FileOutputReaders;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceDebugInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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

    void handleBreakpoint(int number, @NotNull List<LLThread> threads, int currentThreadIndex);

    void handleWatchpoint(int number, @NotNull List<LLThread> threads, int currentThreadIndex);

    void handleWatchpointScope(int number);

    void handleSignal(@NotNull List<LLThread> threads, int currentThreadIndex, @NotNull String signal, @NotNull String meaning);

    void handleRunning();

    void handleAttachSucceeded(int pid);

    void handleTargetOutput(@NotNull String text, @NotNull Key outputType);

    void handleDebuggerOutput(@NotNull String text);

    void handlePrompt(@Nullable String prompt);

    void handleTargetFinished(int exitCode, @Nullable String description);

    void handleTargetTerminated();

    void handleExited();
  }

  /**
   * What the debugged program is doing, as the driver last heard.
   */
  public enum TargetState {
    /**
     * Nothing in the base class returns the state to NOT_STARTED. The other states can follow one
     * another in any order, because each handle method sets its state without looking at the
     * previous one.
     */
    NOT_STARTED, RUNNING, SUSPENDED, FINISHED, EXITED
  }

  @NotNull private final Handler myHandler;
  /**
   * volatile, so a state written while handling an event is seen by getState on another thread.
   */
  private volatile TargetState myState = TargetState.NOT_STARTED;
  /**
   * Must be set before initReaders, which decodes the output files with its charset.
   */
  protected volatile GeneralCommandLine myTargetCommandLine;
  /**
   * The program's stdout and stderr go to files that myReaders follows, rather than to its
   * terminal.
   */
  protected boolean myToRedirect = true;
  /**
   * Copied into a local before each use, because another thread may set it to null between the
   * check and the call.
   */
  protected volatile FileOutputReaders myReaders;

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

  public abstract void detach() throws ExecutionException;

  public abstract void resumeIfNeededAfterAttach() throws ExecutionException;

  public abstract boolean resume() throws ExecutionException;

  public abstract boolean interrupt() throws ExecutionException;

  public abstract void stepOver() throws ExecutionException;

  public abstract void stepInto() throws ExecutionException;

  public abstract void stepOut() throws ExecutionException;

  public abstract boolean abort() throws ExecutionException;

  /**
   * One source line can yield several breakpoints. A refusal comes as
   * DBCannotSetBreakpointException, whose message is taken from the cause's own cause when that
   * has a message.
   */
  public abstract List<LLBreakpoint> addBreakpoint(String path, int line, @Nullable String condition)
    throws ExecutionException, DBCannotSetBreakpointException;

  @NotNull
  public abstract LLSymbolicBreakpoint addSymbolicBreakpoint(String name) throws ExecutionException, DBCannotSetBreakpointException;

  @NotNull
  public abstract LLWatchpoint addWatchpoint(int threadId, int frameNumber, LLValue value, String expr, LLWatchpoint.Lifetime lifetime,
                                             LLWatchpoint.AccessType accessType) throws ExecutionException, DBCannotSetBreakpointException;

  public abstract void removeCodepoints(@NotNull Collection<Integer> ids) throws ExecutionException;

  @NotNull
  public abstract List<LLFrame> getFrames(int threadId) throws ExecutionException;

  @NotNull
  public abstract List<LLValue> getVariables(int threadId, int frameNumber) throws ExecutionException;

  @NotNull
  public abstract List<LLValue> getVariableChildren(LLValue variable) throws ExecutionException, DBCannotCollectVariablesException;

  public abstract List<LLValue> getVariableChildrenRange(LLValue variable, int offset, int count)
    throws ExecutionException, DBCannotCollectVariablesException;

  public abstract int getChildrenCount(LLValue variable) throws ExecutionException, DBCannotCollectVariablesException;

  @NotNull
  public abstract LLValue evaluate(int threadId, int frameNumber, String expression) throws ExecutionException, DBCannotEvaluateException;

  public abstract List<LLValue> arraySlice(int threadId, int frameNumber, LLValue var, int offset, int count,
                                           @Nullable Function<Void, Boolean> expired)
    throws ExecutionException, DBCannotEvaluateException, DBCannotCollectVariablesException;

  /**
   * Runs a command typed into the session's console; the debugger's answer goes to the handler as
   * its output.
   */
  public abstract void executeConsoleCommand(String command) throws ExecutionException;

  /**
   * The debugger's completions of the console command at the position: the command lines it
   * completes to.
   */
  public abstract void handleCompletion(String command, int pos, List<String> completions) throws ExecutionException;

  /**
   * The last state recorded by a handle method or setState; NOT_STARTED until the first such call.
   */
  @NotNull
  public TargetState getState() {
    return myState;
  }

  protected void setState(TargetState state) {
    myState = state;
  }

  /**
   * Builds readers that pass every piece of text to the handler as target output, with the output
   * type the readers report.
   */
  protected void initReaders() throws ExecutionException {
    FileOutputReaders readers = new FileOutputReaders() {
      @Override
      protected void onTextAvailable(@NotNull String text, @NotNull Key type) {
        myHandler.handleTargetOutput(text, type);
      }
    };
    // The readers decode with the target command line's charset, so myTargetCommandLine has to be
    // set by now.
    readers.init(myTargetCommandLine.getCharset());
    // Read from other threads only once both files are there.
    myReaders = readers;
  }

  protected void readOutputFully() {
    FileOutputReaders readers = myReaders;
    // Does nothing when the readers were never created or have already been closed.
    if (readers != null) readers.readFully();
  }

  protected void closeOutputReaders() {
    FileOutputReaders readers = myReaders;
    // Cleared before closing, so later calls of readOutputFully or closeOutputReaders find null
    // and do nothing.
    myReaders = null;
    if (readers != null) readers.close();
  }

  protected void printTargetCommandLine(@NotNull GeneralCommandLine commandLine) {
    // The command line is echoed into the program's output as SYSTEM text, ending with a newline.
    handleTargetOutput(commandLine.getCommandLineString() + "\n", ProcessOutputTypes.SYSTEM);
  }

  /**
   * Decodes the octal escapes (\303\251) the debugger writes for the bytes of non-ASCII text.
   */
  @Nullable
  protected static String convertEncodedString(@Nullable String value) {
    // Null, and text without a backslash, come back unchanged without any byte conversion.
    if (value == null || value.indexOf('\\') < 0) return value;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // A backslash and three octal digits make one byte. For \303\251, 303 in base 8 is 195 and
      // 251 is 169, and the bytes 195 169 then decode together as a single two-byte UTF-8
      // character.
      if (c == '\\' && isOctal(value, i + 1) && isOctal(value, i + 2) && isOctal(value, i + 3)) {
        // Three octal digits can reach 777 (511), more than a byte holds; write keeps only the low
        // eight bits, so 511 becomes 255.
        bytes.write(Integer.parseInt(value.substring(i + 1, i + 4), 8));
        // Together with the loop's own increment, this moves past the backslash and all three
        // digits.
        i += 3;
      }
      else if (c == '\\' && i + 1 < value.length()) {
        bytes.write(c);
        bytes.write(value.charAt(++i));
      }
      else {
        byte[] encoded = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
        bytes.write(encoded, 0, encoded.length);
      }
    }
    // Byte runs that are not valid UTF-8 decode to the replacement character instead of failing.
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }

  /**
   * Positions past the end count as non-octal, so an escape cut short at the end, like \30, stays
   * as literal text.
   */
  private static boolean isOctal(String s, int i) {
    return i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '7';
  }

  /**
   * Each stop event records SUSPENDED before calling the handler, so a Handler that calls getState
   * already sees the new state.
   */
  protected void handleInterrupted(@NotNull List<LLThread> threads, int currentThreadIndex) {
    setState(TargetState.SUSPENDED);
    myHandler.handleInterrupted(threads, currentThreadIndex);
  }

  protected void handleBreakpoint(int number, @NotNull List<LLThread> threads, int currentThreadIndex) {
    setState(TargetState.SUSPENDED);
    myHandler.handleBreakpoint(number, threads, currentThreadIndex);
  }

  protected void handleWatchpoint(int number, @NotNull List<LLThread> threads, int currentThreadIndex) {
    setState(TargetState.SUSPENDED);
    myHandler.handleWatchpoint(number, threads, currentThreadIndex);
  }

  /**
   * Unlike the stop events, this one does not change the recorded state.
   */
  protected void handleWatchpointScope(int number) {
    myHandler.handleWatchpointScope(number);
  }

  protected void handleSignal(@NotNull List<LLThread> threads, int currentThreadIndex, @NotNull String signal, @NotNull String meaning) {
    setState(TargetState.SUSPENDED);
    myHandler.handleSignal(threads, currentThreadIndex, signal, meaning);
  }

  protected void handleRunning() {
    setState(TargetState.RUNNING);
    myHandler.handleRunning();
  }

  /**
   * A successful attach counts as a stop, so the state becomes SUSPENDED.
   */
  protected void handleAttachSucceeded(int pid) {
    setState(TargetState.SUSPENDED);
    myHandler.handleAttachSucceeded(pid);
  }

  protected void handleTargetOutput(@NotNull String text, @NotNull Key outputType) {
    myHandler.handleTargetOutput(text, outputType);
  }

  /**
   * Passes debugger text to the handler's debugger-output callback without touching the state.
   */
  protected void handleGDBOutput(@NotNull String text) {
    myHandler.handleDebuggerOutput(text);
  }

  /**
   * The same as a prompt with no text.
   */
  protected void handlePrompt() {
    handlePrompt(null);
  }

  protected void handlePrompt(@Nullable String prompt) {
    myHandler.handlePrompt(prompt);
  }

  /**
   * A normal finish and a termination both record FINISHED; only handleExited records EXITED.
   */
  protected void handleTargetFinished(int exitCode, @Nullable String description) {
    setState(TargetState.FINISHED);
    myHandler.handleTargetFinished(exitCode, description);
  }

  protected void handleTargetTerminated() {
    setState(TargetState.FINISHED);
    myHandler.handleTargetTerminated();
  }

  protected void handleExited() {
    setState(TargetState.EXITED);
    myHandler.handleExited();
  }
}
