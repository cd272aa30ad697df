// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.concurrency;

import com.intellij.util.Consumer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class QueueProcessor<T> {
  private final Consumer<T> myProcessor;
  private final ExecutorService myExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
    public Thread newThread(Runnable r) {
      Thread result = new Thread(r, "QueueProcessor");
      result.setDaemon(true);
      return result;
    }
  });

  public QueueProcessor(Consumer<T> processor) {
    myProcessor = processor;
  }

  /**
   * Items are processed one at a time, in the order added, on the processor's own thread.
   */
  public void add(final T item) {
    final int generation = myGeneration;
    myExecutor.execute(new Runnable() {
      public void run() {
        if (generation == myGeneration) myProcessor.consume(item);
      }
    });
  }

  /**
   * The condition tells which queued items have expired; this stand-in drops none.
   */
  public QueueProcessor(Consumer<T> processor, com.intellij.openapi.util.Condition<?> deathCondition) {
    this(processor);
  }

  private volatile int myGeneration;

  /**
   * Drops the items not yet processed.
   */
  public void clear() {
    myGeneration++;
  }
}
