// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger;

public interface XDebuggerManagerListener {
  /** A debug process was made, before its session starts it. */
  void processStarted(XDebugProcess debugProcess);
}
