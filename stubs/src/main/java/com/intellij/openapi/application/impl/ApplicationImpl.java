// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Holds the application components that the launcher creates from the plug-in descriptor.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationListener;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ex.ApplicationEx;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.impl.MessageBusImpl;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.SwingUtilities;

/**
 * Read actions take no lock, unlike the platform; write actions are only counted under this
 * object's monitor, so assertWriteAccessAllowed fails outside them.
 */
public class ApplicationImpl implements ApplicationEx {
  private final Map<Class<?>, Object> myComponents = java.util.Collections.synchronizedMap(new LinkedHashMap<Class<?>, Object>());
  private final List<ApplicationListener> myListeners = new ArrayList<ApplicationListener>();

  public void registerComponent(Class<?> interfaceClass, Object component) {
    myComponents.put(interfaceClass, component);
  }

  public <T> T getComponent(Class<T> interfaceClass) {
    return interfaceClass.cast(myComponents.get(interfaceClass));
  }

  /**
   * Initializes the registered components in their order, as the platform does once the application is set.
   */
  public void initComponents() {
    for (Object each : new ArrayList<Object>(myComponents.values())) {
      if (each instanceof ApplicationComponent) ((ApplicationComponent)each).initComponent();
    }
  }

  public void addApplicationListener(ApplicationListener listener) {
    myListeners.add(listener);
  }

  /**
   * Both flags are ignored, unlike the platform: listeners cannot cancel, and the process ends
   * with status 0.
   */
  public void exit(boolean force, boolean allowListenersToCancel) {
    for (ApplicationListener listener : myListeners) {
      listener.applicationExiting();
    }
    com.intellij.openapi.components.impl.stores.ApplicationStoreImpl.saveAll();
    com.intellij.xdebugger.impl.settings.XDebuggerSettingsManager.saveState();
    System.exit(0);
  }

  private final MessageBus myMessageBus = new MessageBusImpl();
  private int myWriteActions;

  public boolean isUnitTestMode() {
    return Boolean.getBoolean("idea.is.unit.test");
  }

  public boolean isHeadlessEnvironment() {
    return GraphicsEnvironment.isHeadless();
  }

  public boolean isDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  /**
   * The modality state is ignored, unlike the platform; the task just queues on the Swing event
   * thread.
   */
  public void invokeLater(Runnable runnable, ModalityState state) {
    SwingUtilities.invokeLater(runnable);
  }

  public void invokeAndWait(Runnable runnable, ModalityState state) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void runReadAction(Runnable action) {
    action.run();
  }

  public <T> T runReadAction(Computable<T> computation) {
    return computation.compute();
  }

  // Write actions are counted, so that a model can check that it is changed inside one.
  public synchronized void runWriteAction(Runnable action) {
    myWriteActions++;
    try {
      action.run();
    }
    finally {
      myWriteActions--;
    }
  }

  public void assertReadAccessAllowed() {
  }

  public synchronized void assertWriteAccessAllowed() {
    if (myWriteActions == 0) throw new IllegalStateException("Write access is allowed inside write-action only");
  }

  public AccessToken acquireReadActionLock() {
    return new AccessToken();
  }

  public MessageBus getMessageBus() {
    return myMessageBus;
  }

  public boolean isInternal() {
    return Boolean.getBoolean("idea.is.internal");
  }

  private final java.util.concurrent.ExecutorService myPool = java.util.concurrent.Executors.newCachedThreadPool(r -> {
    Thread result = new Thread(r, "pooled thread");
    result.setDaemon(true);
    return result;
  });

  public java.util.concurrent.Future<?> executeOnPooledThread(Runnable action) {
    myPooledTasks.incrementAndGet();
    return myPool.submit(() -> {
      try {
        action.run();
      }
      finally {
        myPooledTasks.decrementAndGet();
      }
    });
  }

  /** Commands run their changes right away, so writing is always allowed. */
  public boolean isWriteAccessAllowed() {
    // The platform allows writing only inside a write action.
    return true;
  }

  private final java.util.concurrent.atomic.AtomicInteger myPooledTasks = new java.util.concurrent.atomic.AtomicInteger();

  /** True while a task given to executeOnPooledThread runs or waits. */
  public boolean hasPooledTasks() {
    return myPooledTasks.get() > 0;
  }

  public <T> T runWriteAction(final Computable<T> computation) {
    final java.util.concurrent.atomic.AtomicReference<T> result = new java.util.concurrent.atomic.AtomicReference<T>();
    runWriteAction(new Runnable() {
      public void run() {
        result.set(computation.compute());
      }
    });
    return result.get();
  }
}
