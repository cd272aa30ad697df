// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBus;

public interface Application {
  void addApplicationListener(ApplicationListener listener);

  <T> T getComponent(Class<T> interfaceClass);

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  boolean isDispatchThread();

  void invokeLater(Runnable runnable);

  void invokeLater(Runnable runnable, ModalityState state);

  void invokeAndWait(Runnable runnable, ModalityState state);

  void runReadAction(Runnable action);

  <T> T runReadAction(Computable<T> computation);

  void runWriteAction(Runnable action);

  void assertReadAccessAllowed();

  void assertWriteAccessAllowed();

  AccessToken acquireReadActionLock();

  MessageBus getMessageBus();

  boolean isInternal();

  java.util.concurrent.Future<?> executeOnPooledThread(Runnable action);

  boolean isWriteAccessAllowed();

  <T> T runWriteAction(Computable<T> computation);
}
