package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A result that one thread sets once, with a value or a failure, and others wait for. A failure
 * comes out of get as the ExecutionException it was, or wrapped in one.
 */
public class ExecutionResult<T> {
  private final CountDownLatch myDone = new CountDownLatch(1);
  private volatile T myValue;
  private volatile Throwable myException;

  public void set(T value) {
    // The lock makes the check and the write one step, so only the first set or setException takes
    // effect; later calls are ignored.
    synchronized (myDone) {
      if (isDone()) return;
      myValue = value;
      // Counted down only after the value is stored, so a waiter released by await reads it.
      myDone.countDown();
    }
  }

  public void setException(Throwable e) {
    synchronized (myDone) {
      if (isDone()) return;
      myException = e;
      myDone.countDown();
    }
  }

  public boolean isDone() {
    return myDone.getCount() == 0;
  }

  public T get() throws ExecutionException {
    try {
      myDone.await();
    }
    catch (InterruptedException e) {
      // An interrupt while waiting surfaces as an ExecutionException.
      throw new ExecutionException(e);
    }
    return doGet();
  }

  public T get(long timeout, TimeUnit unit) throws ExecutionException, TimeoutException {
    try {
      // Not done within the timeout gives TimeoutException.
      if (!myDone.await(timeout, unit)) throw new TimeoutException();
    }
    catch (InterruptedException e) {
      throw new ExecutionException(e);
    }
    return doGet();
  }

  private T doGet() throws ExecutionException {
    Throwable e = myException;
    // No failure stored means set was called; a set(null) comes back as null.
    if (e == null) return myValue;
    if (e instanceof ExecutionException) throw (ExecutionException)e;
    throw new ExecutionException(e);
  }
}
