/*
 * Builds protobuf messages at run time from the descriptors that LLDBProtocol.type returns, so the
 * tests can forge the front end's bytes without generated classes. The envelope test writes two
 * length-delimited envelopes back to back. It expects the parser to return the first one with the
 * second nested inside it, and to refuse a buffer that is cut short. The event test feeds Event
 * messages to an LLDBDriver and uses Recorder to log which Handler callback each one becomes, then
 * checks the driver's final state.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.intellij.openapi.util.Key;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLThread;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The LLDB driver's rules: how the front end's envelopes are read off the socket, and what each
 * event tells the debug process.
 */
public class LLDBDriverTest {
  /**
   * Fields come as name and value pairs in turn, so message("Reply", "number", 7) sets number to
   * 7. Each value must already be the field's Java type: a DynamicMessage for a message field, a
   * List for a repeated one.
   */
  private static DynamicMessage message(String type, Object... fields) {
    Descriptors.Descriptor descriptor = LLDBProtocol.type(type);
    DynamicMessage.Builder builder = DynamicMessage.newBuilder(descriptor);
    for (int i = 0; i < fields.length; i += 2) builder.setField(descriptor.findFieldByName((String)fields[i]), fields[i + 1]);
    return builder.build();
  }

  /**
   * writeDelimitedTo puts a varint length before each message, which is how the reader finds where
   * one envelope ends and the next begins.
   */
  private static byte[] delimited(DynamicMessage... envelopes) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (DynamicMessage each : envelopes) each.writeDelimitedTo(bytes);
    return bytes.toByteArray();
  }

  @Test
  public void envelopesThatCameTogetherAreChainedInOrderAndAPartOneWaits() throws Exception {
    byte[] bytes = delimited(message("Envelope", "reply", message("Reply", "number", 7)),
                             message("Envelope", "event", message("Event", "kind", "running")));
    LLDBProtocol.Envelope envelope = LLDBProtocol.PARSER.parse(bytes);
    // The first envelope's field values hold the reply, then the following envelope nested as a
    // second value.
    List<Object> first = new ArrayList<Object>(envelope.getAllFields().values());
    assertEquals(7, ((LLDBProtocol.Reply)first.get(0)).getInt("number"));
    // decompose must return true for the nested envelope; after that, its first field is the
    // running event.
    assertTrue(LLDBProtocol.PARSER.decompose((LLDBProtocol.Envelope)first.get(1)));
    Object second = ((LLDBProtocol.Envelope)first.get(1)).getAllFields().values().iterator().next();
    assertEquals("running", ((LLDBProtocol.Event)second).getString("kind"));
    try {
      // Dropping the last byte leaves the second envelope short of its stated length, so parse
      // must throw rather than return the first envelope alone.
      LLDBProtocol.PARSER.parse(Arrays.copyOf(bytes, bytes.length - 1));
      fail();
    }
    catch (InvalidProtocolBufferException expected) {
    }
  }

  @Test
  public void requestsAreWrittenInTheWireFormat() throws Exception {
    LLDBProtocol.Request request = new LLDBProtocol.Request("break", Arrays.asList("/a.c", "16"));
    // The request's bytes are read back through the Request descriptor, so the check is made on
    // the wire layout rather than on the Java object.
    DynamicMessage read = DynamicMessage.parseFrom(LLDBProtocol.type("Request"), request.toByteArray());
    assertEquals("break", read.getField(LLDBProtocol.type("Request").findFieldByName("command")));
    assertEquals(Arrays.asList("/a.c", "16"), read.getField(LLDBProtocol.type("Request").findFieldByName("args")));
  }

  @Test
  public void eventsTellTheHandlerWhatTheProgramDid() {
    List<String> told = new ArrayList<String>();
    LLDBDriver driver = new LLDBDriver(new Recorder(told));
    List<DynamicMessage> threads = Arrays.asList(message("Thread", "id", 1), message("Thread", "id", 2));
    // threads holds ids 1 and 2, and current is an index into that list, so current 1 means thread
    // 2. The stops below give no current, so the index is 0 and the thread is 1.
    driver.handleEvent(new LLDBProtocol.Event(message("Event", "kind", "stopped", "reason", "breakpoint", "number", 3, "threads", threads, "current", 1)));
    driver.handleEvent(new LLDBProtocol.Event(message("Event", "kind", "stopped", "reason", "interrupt", "threads", threads)));
    // A scope event's number is passed on to handleWatchpointScope.
    driver.handleEvent(new LLDBProtocol.Event(message("Event", "kind", "scope", "number", 4)));
    driver.handleEvent(new LLDBProtocol.Event(message("Event", "kind", "stopped", "reason", "signal", "signal", "SIGSEGV", "meaning", "Segmentation fault", "threads", threads)));
    // A killed program ends there: its exit is not told again.
    driver.handleEvent(new LLDBProtocol.Event(message("Event", "kind", "stopped", "reason", "signal", "signal", "SIGKILL", "threads", threads)));
    // After the SIGKILL, an exit with code 9 adds no callback, and the driver's state ends as
    // FINISHED.
    driver.handleEvent(new LLDBProtocol.Event(message("Event", "kind", "exited", "number", 9)));
    assertEquals(Arrays.asList("breakpoint 3 in thread 2", "interrupted in thread 1", "scope 4", "SIGSEGV Segmentation fault in thread 1", "terminated"), told);
    assertEquals(DebuggerBackendDriver.TargetState.FINISHED, driver.getState());

    told.clear();
    // A new driver is needed because the first one has finished; on it, a plain exit reaches
    // handleTargetFinished with code 3.
    driver = new LLDBDriver(new Recorder(told));
    driver.handleEvent(new LLDBProtocol.Event(message("Event", "kind", "exited", "number", 3)));
    assertEquals(Arrays.asList("finished 3"), told);
  }

  /**
   * Turns each Handler callback into one line in the shared list, so a test can compare the whole
   * sequence at once. handlePrompt adds nothing, and watchpoint lines leave out the thread.
   */
  private static class Recorder implements DebuggerBackendDriver.Handler {
    private final List<String> myTold;

    Recorder(List<String> told) {
      myTold = told;
    }

    public void handleInterrupted(@NotNull List<LLThread> threads, int currentThreadIndex) {
      myTold.add("interrupted in thread " + threads.get(currentThreadIndex).getId());
    }

    public void handleBreakpoint(int number, @NotNull List<LLThread> threads, int currentThreadIndex) {
      myTold.add("breakpoint " + number + " in thread " + threads.get(currentThreadIndex).getId());
    }

    public void handleWatchpoint(int number, @NotNull List<LLThread> threads, int currentThreadIndex) {
      myTold.add("watchpoint " + number);
    }

    public void handleWatchpointScope(int number) {
      myTold.add("scope " + number);
    }

    public void handleSignal(@NotNull List<LLThread> threads, int currentThreadIndex, @NotNull String signal, @NotNull String meaning) {
      myTold.add(signal + " " + meaning + " in thread " + threads.get(currentThreadIndex).getId());
    }

    public void handleRunning() {
      myTold.add("running");
    }

    public void handleAttachSucceeded(int pid) {
      myTold.add("attached " + pid);
    }

    public void handleTargetOutput(@NotNull String text, @NotNull Key outputType) {
      myTold.add(text);
    }

    public void handleDebuggerOutput(@NotNull String text) {
      myTold.add(text);
    }

    public void handlePrompt(@Nullable String prompt) {
    }

    public void handleTargetFinished(int exitCode, @Nullable String description) {
      myTold.add("finished " + exitCode);
    }

    public void handleTargetTerminated() {
      myTold.add("terminated");
    }

    public void handleExited() {
      myTold.add("exited");
    }
  }
}
