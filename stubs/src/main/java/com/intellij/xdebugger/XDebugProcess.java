// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;

public abstract class XDebugProcess {
  private final XDebugSession mySession;
  private ProcessHandler myProcessHandler;

  protected XDebugProcess(XDebugSession session) {
    mySession = session;
  }

  public final XDebugSession getSession() {
    return mySession;
  }

  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return new XBreakpointHandler<?>[0];
  }

  public void sessionInitialized() {
  }

  public abstract void resume();

  public abstract void stop();

  public String getCurrentStateMessage() {
    return mySession.isStopped() ? XDebuggerBundle.message("debugger.state.message.disconnected")
                                 : XDebuggerBundle.message("debugger.state.message.connected");
  }

  protected ProcessHandler doGetProcessHandler() {
    return null;
  }

  public final synchronized ProcessHandler getProcessHandler() {
    if (myProcessHandler == null) myProcessHandler = doGetProcessHandler();
    return myProcessHandler;
  }

  public void startStepOver() {
  }

  public void startStepInto() {
  }

  public void startStepOut() {
  }

  public void startPausing() {
  }

  /** The session's console: a plain one, unless the process gives its own. */
  public com.intellij.execution.ui.ExecutionConsole createConsole() {
    return com.intellij.execution.filters.TextConsoleBuilderFactory.getInstance().createBuilder(mySession.getProject()).getConsole();
  }

  /** What makes the documents of the session's expression editors; none when the process has no language. */
  public com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider getEditorsProvider() {
    // Gives null in this stub, but the platform declares this method abstract.
    return null;
  }
}
