/*
 * Exchanges protobuf messages with a peer over a Unix domain socket whose class and methods are
 * looked up reflectively from a jar at a fixed path. Outgoing messages go through an outbox queue
 * processor that writes them under the socket lock. A pooled reader thread collects bytes until
 * they parse, splits composite replies into parts and feeds each part to an inbox queue processor.
 * The inbox gives each message to the oldest registered response handler if its class matches, and
 * otherwise to the general consumer. Blocking sends wait on semaphores that releaseAll and
 * tearDown can wake early; tryToConnect must succeed before anything is written.
 */
package com.jetbrains.cidr.execution.ipcUtils;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Consumer;
import com.intellij.util.concurrency.QueueProcessor;
import com.intellij.util.containers.Queue;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProtobufClient <T extends GeneratedMessage> {

  private static final Logger LOG = OCDebuggerLog.LOG;

  /**
   * Default wait in milliseconds (30000 = 30 s), used only by the three-argument
   * sendMessageAndWaitUntilSent.
   */
  private long myDefaultTimeout = 30000;

  /**
   * Turns raw bytes into a top-level message, and says through decompose whether a message is a
   * wrapper whose message-valued fields should be delivered one by one instead of the wrapper
   * itself.
   */
  public interface ProtobufParser<T extends GeneratedMessage> {
    T parse(byte bytes[]) throws IOException;

    boolean decompose(GeneratedMessage generatedMessage);
  }

  @NotNull
  private final QueueProcessor<GeneratedMessage> myInboxProcessor;

  @NotNull
  private final QueueProcessor<Pair<GeneratedMessage,Consumer<GeneratedMessage>>> myOutboxProcessor;

  /**
   * FIFO of pending reply handlers, each paired with the exact message class it expects; only the
   * head is ever matched, so replies must arrive in request order. Every access is synchronized on
   * the queue itself.
   */
  private final Queue<Pair<Consumer,Class>> myResponseHandlers = new Queue<Pair<Consumer, Class>>(100);

  private Object mySocket;

  private final Object mySocketLock = new Object ();

  /**
   * Semaphores of callers now blocked in a send method, kept so releaseAll can wake them all.
   */
  private final List<Semaphore> myToRelease = new ArrayList<Semaphore>();

  private static int ourCount = 0;

  /**
   * Per-instance number taken from the shared counter, used only to tag debug output.
   */
  private int myUid = ourCount++;

  private ProtobufParser<T> myResponseParser;

  private boolean myConnected = false;

  /**
   * Runs until read fails or returns -1. Bytes pile up in one buffer across reads, so a message
   * split over several reads is parsed once all of it has arrived.
   */
  private void readerThread() {
    GeneratedMessage res = null;
    Object unixDomainSocket = mySocket;
    // 3075*1024 = 3,148,800 bytes; this is the largest amount that can be held while waiting for a
    // message to parse completely.
    final ByteBuffer buffer = ByteBuffer.allocateDirect(3075*1024);
    if (unixDomainSocket != null) {
      while (true) {
        int length;
        try {
          length = read(unixDomainSocket, buffer);
        }
        catch (InvocationTargetException e) {
          return;
        }
        if (length == -1) {
          return;
        }
        try {
          // A read that added nothing leaves the position at 0 and there is nothing to parse yet.
          if (buffer.position() == 0) {
            continue;
          }
          byte[] bytes = new byte[buffer.position()];
          // Rewind instead of flip: position goes back to 0 but limit stays put, so the next read
          // appends after the kept bytes only if position is restored; on success clear() resets
          // for the next message.
          buffer.rewind();
          buffer.get(bytes);
          try {
            res = myResponseParser.parse(bytes);
            debug("res:" + res);
            buffer.clear();
          } catch (InvalidProtocolBufferException e) {
            // incomplete message: keep the buffered bytes and read more
            continue;
          }
        }
        catch (IOException e) {
          LOG.error(e);
        }
        // Each part is queued separately so that parts of one composite reply are matched to
        // handlers in field order.
        if (res != null) {
          List<GeneratedMessage> messages = new ArrayList<GeneratedMessage>();
          unpackComposite(res, myResponseParser, messages);
          for (GeneratedMessage m: messages) myInboxProcessor.add(m);
        }
      }
    }
  }

  public boolean isConnected() {
    return myConnected;
  }

  public void setDefaultTimeout (long timeout) {
    myDefaultTimeout = timeout;
  }

  @NotNull
  private static<T extends GeneratedMessage> void unpackComposite(@NotNull GeneratedMessage compositeResponse, final ProtobufParser<T> responseParser, final List<GeneratedMessage> result) {
    if (!responseParser.decompose(compositeResponse)) {
      result.add(compositeResponse);
    }
    else {
      Map<Descriptors.FieldDescriptor, Object> fields = compositeResponse.getAllFields();
      if (!fields.isEmpty()) {
        for (Object res: fields.values()) {
          if (res instanceof GeneratedMessage) {
            unpackComposite((GeneratedMessage)res, responseParser, result);
          }
        }
      }
    }
  }

  /**
   * Returns false when there is no socket or the write throws; the outbox turns false into a null
   * passed to the send callback. Holding mySocketLock keeps a write from overlapping connect or
   * teardown.
   */
  private boolean doSendMessage(@NotNull GeneratedMessage generatedMessage) {
    synchronized (mySocketLock) {
      if (mySocket == null) {
        return false;
      }
      byte[] bytes = generatedMessage.toByteArray();
      // The message is copied into a direct buffer sized exactly to its encoding and rewound so
      // the write starts at byte 0.
      final ByteBuffer buf = ByteBuffer.allocateDirect(bytes.length);
      buf.put(bytes);
      buf.rewind();
      debug ("req: "+generatedMessage);
      try {
        write(mySocket, buf);
        return true;
      }
      catch (InvocationTargetException e) {
      }
      return false;
    }
  }

  private void debug (String text) {
    LOG.debug("[protobuf client " + myUid + "]" + text);
  }

  /**
   * Rebuilds the queue without the given pair, comparing by identity, so an equal but different
   * pair is kept and the others keep their order.
   */
  private void removeResponseHandler(Pair<Consumer, Class> handler) {
    synchronized (myResponseHandlers) {
      List<Pair<Consumer, Class>> handlers = myResponseHandlers.toList();
      myResponseHandlers.clear();
      for (Pair<Consumer, Class> h : handlers) {
        if (h != handler) myResponseHandlers.addLast(h);
      }
    }
  }

  /**
   * A connect failure throws before the reader starts or myConnected is set. The reader reads
   * mySocket once on entry, so it keeps using this socket.
   */
  public void tryToConnect(String path) throws IOException, InvocationTargetException {
    synchronized (mySocketLock) {
      Object socket = createUnixDomainClientSocket(path, false, 0);
      mySocket = socket;
      ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
        @Override
        public void run() {
          readerThread();
        }
      });
      myConnected = true;
    }
  }

  private static Class<?> unixDomainSocketClass;
  private static Method unixDomainSocketConnect;
  private static Method unixDomainSocketRead;
  private static Method unixDomainSocketWrite;
  private static Method unixDomainSocketClose;

  /**
   * A non-Integer result is reported as -1, which the reader takes as end of stream.
   */
  private static int read (Object instance, ByteBuffer buf) throws InvocationTargetException {
    try {
      Object result = unixDomainSocketRead.invoke(instance, buf);
      if (!(result instanceof Integer)) return -1;
      return (Integer)result;
    }
    catch (IllegalAccessException e) {
      throw new InvocationTargetException(e);
    }
  }

  private static void write (Object instance, ByteBuffer buf) throws InvocationTargetException {
    try {
      unixDomainSocketWrite.invoke(instance, buf);
    }
    catch (IllegalAccessException e) {
      throw new InvocationTargetException(e);
    }
  }

  /**
   * Any failure, including one from the target method, comes back as InvocationTargetException.
   */
  private static Object createUnixDomainClientSocket (String name, boolean abstractNamespace, int port) throws InvocationTargetException {
    try {
      return unixDomainSocketConnect.invoke(null, name, abstractNamespace, port);
    }
    catch (Exception e) {
      throw new InvocationTargetException(e);
    }
  }

  private static void close (Object instance) throws InvocationTargetException {
    try {
      unixDomainSocketClose.invoke(instance);
    }
    catch (IllegalAccessException e) {
      throw new InvocationTargetException(e);
    }
  }

  /**
   * Waiters are woken first, so nobody is left blocked on a reply that can no longer come; closing
   * the socket then ends the reader's next read.
   */
  public void tearDown () {
    releaseAll();
    synchronized (mySocketLock) {
      try {
        if (mySocket != null) {
          close(mySocket);
        }
      } catch (InvocationTargetException e) {
      } finally {
        mySocket = null;
      }
    }
  }

  /**
   * Drops queued incoming and outgoing messages; released waiters return without their reply or
   * send result.
   */
  public void releaseAll() {
    myInboxProcessor.clear();
    myOutboxProcessor.clear();
    synchronized (myToRelease) {
      for (Semaphore s: myToRelease) s.release();
    }
  }

  public ProtobufClient (@NotNull final Consumer<GeneratedMessage> inboxConsumer, ProtobufParser<T> responseParser) {
    myResponseParser = responseParser;
    // The inbox consumer runs a matching reply handler inside the handler-queue lock, so a handler
    // can't interleave with registration or removal of others.
    myInboxProcessor = new QueueProcessor<GeneratedMessage>(new Consumer<GeneratedMessage>() {
      @Override
      public void consume(GeneratedMessage generatedMessage) {
        Pair<Consumer,Class> responseHandler = null;
        synchronized (myResponseHandlers) {
          responseHandler =  myResponseHandlers.isEmpty() ? null : myResponseHandlers.peekFirst();
          // Class equality, not instanceof: a subclass of the expected type goes to inboxConsumer
          // instead.
          if (responseHandler != null && responseHandler.second == generatedMessage.getClass()) {
            responseHandler.first.consume(generatedMessage);
            myResponseHandlers.pullFirst();
            return;
          }
        }
        inboxConsumer.consume(generatedMessage);
      }
    }, Condition.FALSE);
    myOutboxProcessor = new QueueProcessor<Pair<GeneratedMessage, Consumer<GeneratedMessage>>>(new Consumer<Pair<GeneratedMessage, Consumer<GeneratedMessage>>>() {
      @Override
      public void consume(Pair<GeneratedMessage, Consumer<GeneratedMessage>> pair) {
        boolean result = doSendMessage(pair.first);
        // The callback gets the sent message on success and null on failure.
        if (pair.second != null) pair.second.consume (result ? pair.first : null);
      }
    }, Condition.FALSE);

    // The reflective lookup is shared by all instances and done once, by the first constructor to
    // find the class unset.
    if (unixDomainSocketClass == null) {
      initUnixDomainSockets();
    }
  }

  // Unix domain socket support is loaded reflectively from the macOS Java deploy bundle
  private static void initUnixDomainSockets() {
    try {
      URL[] urls = { new URL( "file:///System/Library/Java/Support/Deploy.bundle/Contents/Home/lib/deploy.jar" ) };
      URLClassLoader cl = new URLClassLoader( urls);
      unixDomainSocketClass = Class.forName("com.sun.deploy.net.socket.UnixDomainSocket", true, cl);

      unixDomainSocketConnect = unixDomainSocketClass.getMethod("CreateClientConnect", new Class[]{String.class, boolean.class, int.class});
      unixDomainSocketRead = unixDomainSocketClass.getMethod("read", new Class[]{ByteBuffer.class});
      unixDomainSocketWrite = unixDomainSocketClass.getMethod("write", new Class[]{ByteBuffer.class});
      unixDomainSocketClose = unixDomainSocketClass.getMethod("close");
    }
    catch (Exception e) {
      LOG.error(e);
    }
  }

  public <T extends GeneratedMessage> void sendMessageAndWaitUntilSent(GeneratedMessage request,
                                                                       @Nullable final Class<T> responseClass,
                                                                       @Nullable final Consumer<T> responseHandler)
    throws ProtobufTimeoutException {
    // Uses myDefaultTimeout, unlike the reply-waiting overload, which waits with no limit.
    sendMessageAndWaitUntilSent(request, responseClass, responseHandler, myDefaultTimeout);
  }

  public <T extends GeneratedMessage> void sendMessageAndWaitUntilSent(GeneratedMessage request,
                                                                       @Nullable final Class<T> responseClass,
                                                                       @Nullable final Consumer<T> responseHandler,
                                                                       long msTimeout)
    throws ProtobufTimeoutException {
    // The send callback releases the semaphore whether the write worked or not, so this waits for
    // the attempt, not for a reply; the reply, if any, goes to responseHandler later.
    final Semaphore semaphore = new Semaphore(0);
    synchronized (myToRelease) {
      myToRelease.add(semaphore);
    }
    sendMessage(request, responseClass, responseHandler, new Consumer<GeneratedMessage>() {
      @Override
      public void consume(GeneratedMessage generatedMessage) {
        semaphore.release();
      }
    });
    try {
      try {
        // An interrupt is swallowed and the method returns as if the message had been sent.
        if (!semaphore.tryAcquire(msTimeout, TimeUnit.MILLISECONDS)) {
          throw new ProtobufTimeoutException();
        }
      }
      catch (InterruptedException e) {
      }
    } finally {
      synchronized (myToRelease) {
        myToRelease.remove(semaphore);
      }
    }
  }

  public <ResponseType extends GeneratedMessage> void sendMessage(@NotNull final GeneratedMessage message,
                                                                  @Nullable final Class<ResponseType> responseClass,
                                                                  @Nullable final Consumer<ResponseType> responseHandler,
                                                                  @Nullable final Consumer<GeneratedMessage> sendHandler) {
    // A handler is registered only when both the class and the consumer are given; otherwise any
    // reply goes to the general inbox consumer.
    if (responseClass != null && responseHandler != null) {
      synchronized (myResponseHandlers) {
        myResponseHandlers.addLast(new Pair<Consumer, Class>(responseHandler, responseClass));
      }
    }
    myOutboxProcessor.add(new Pair<GeneratedMessage, Consumer<GeneratedMessage>> (message, sendHandler));
  }

  public<ResponseType extends GeneratedMessage> void sendMessageAndWaitForReply(@NotNull final GeneratedMessage message,
                                                                                @NotNull final Class<ResponseType> responseClass,
                                                                                @NotNull final Consumer<ResponseType> responseHandler,
                                                                                long msTimeout)
    throws ProtobufTimeoutException, ProtobufFailedToSendRequestException {
    final Semaphore semaphore = new Semaphore(0);
    synchronized (myToRelease) {
      myToRelease.add(semaphore);
    }
    // One-element arrays let the callbacks set flags the waiting thread reads after it wakes.
    final boolean abandoned[] = new boolean[] { false };
    final boolean failedToSend[] = new boolean[] { false };
    final Pair<Consumer, Class> handler;
    synchronized(myResponseHandlers) {
      myResponseHandlers.addLast(handler = new Pair<Consumer, Class>(new Consumer<ResponseType>() {
        @Override
        public void consume(ResponseType generatedMessage) {
          // After a timeout or interrupt the caller has given up, so the reply is consumed and the
          // handler popped but responseHandler is not called.
          if (!abandoned[0]) responseHandler.consume(generatedMessage);
          semaphore.release();
        }
      }, responseClass));
    }
    myOutboxProcessor.add(new Pair<GeneratedMessage, Consumer<GeneratedMessage>>(message, new Consumer<GeneratedMessage>() {
      @Override
      public void consume(GeneratedMessage generatedMessage) {
        // Only a failed send (null) does anything: the never-answerable handler is removed so
        // later replies are not matched against it.
        if (generatedMessage == null) {
          removeResponseHandler(handler);
          failedToSend[0] = true;
          semaphore.release();
        }
      }
    }));
    try {
      // A timeout of 0 or less waits with no limit; a semaphore released by releaseAll returns
      // normally with no reply handled.
      if (msTimeout > 0) {
        if (!semaphore.tryAcquire(msTimeout, TimeUnit.MILLISECONDS)) {
          abandoned[0] = true;
          throw new ProtobufTimeoutException();
        }
      }
      else {
        semaphore.acquire();
      }
    }
    catch (InterruptedException e) {
      abandoned[0] = true;
    }
    finally {
      synchronized (myToRelease) {
        myToRelease.remove(semaphore);
      }
    }
    if (failedToSend[0]) {
      throw new ProtobufFailedToSendRequestException(message);
    }
  }

  public <T extends GeneratedMessage> void sendMessageAndWaitForReply (@NotNull final GeneratedMessage message,
                                                                       @NotNull final Class<T> responseClass,
                                                                       @NotNull Consumer<T> responseHandler)
    throws ProtobufTimeoutException, ProtobufFailedToSendRequestException {
    // 0 selects the unlimited wait in the four-argument version.
    sendMessageAndWaitForReply(message, responseClass, responseHandler, 0);
  }
}
