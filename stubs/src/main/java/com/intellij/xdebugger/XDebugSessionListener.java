// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger;

public interface XDebugSessionListener {
  void sessionStopped();

  default void sessionPaused() {
  }

  default void sessionResumed() {
  }
}
