// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A debug session: it hands the project's breakpoints to the process's handlers (and later changes
// to them), starts the process's output, keeps where the program is suspended, passes the user's
// stepping on to the process and tells its listeners. Without a window, what would show in the
// editor's gutter (a breakpoint that cannot be set) goes to the session's console.
package com.intellij.xdebugger.impl;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointListener;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

public class XDebugSessionImpl implements XDebugSession {
  private final Project myProject;
  private final String mySessionName;
  private final XBreakpointManager myBreakpointManager;
  private final List<XDebugSessionListener> myListeners = new CopyOnWriteArrayList<XDebugSessionListener>();
  private XDebugProcess myProcess;
  private volatile XSuspendContext mySuspendContext;
  private volatile XStackFrame myCurrentFrame;
  private volatile boolean myStopped;
  @SuppressWarnings("rawtypes")
  private final XBreakpointListener myBreakpointListener = new XBreakpointListener() {
    public void breakpointAdded(XBreakpoint breakpoint) {
      handle(breakpoint, true);
    }

    public void breakpointRemoved(XBreakpoint breakpoint) {
      handle(breakpoint, false);
    }
  };

  public XDebugSessionImpl(Project project, String sessionName, XBreakpointManager breakpointManager) {
    myProject = project;
    mySessionName = sessionName;
    myBreakpointManager = breakpointManager;
  }

  public void init(XDebugProcess process) {
    myProcess = process;
    myConsole = process.createConsole();
    for (XBreakpoint<?> each : myBreakpointManager.getAllBreakpoints()) handle(each, true);
    myBreakpointManager.addBreakpointListener(myBreakpointListener);
    process.getProcessHandler().startNotify();
    process.sessionInitialized();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void handle(XBreakpoint breakpoint, boolean register) {
    if (!breakpoint.isEnabled() && register) return;
    for (XBreakpointHandler each : myProcess.getBreakpointHandlers()) {
      if (!each.getBreakpointTypeClass().isInstance(breakpoint.getType())) continue;
      if (register) each.registerBreakpoint(breakpoint);
      else each.unregisterBreakpoint(breakpoint, false);
    }
  }

  public Project getProject() {
    return myProject;
  }

  public XDebugProcess getDebugProcess() {
    return myProcess;
  }

  public boolean isStopped() {
    return myStopped;
  }

  public void stop() {
    synchronized (this) {
      if (myStopped) return;
      myStopped = true;
    }
    myBreakpointManager.removeBreakpointListener(myBreakpointListener);
    mySuspendContext = null;
    myProcess.stop();
    for (XDebugSessionListener each : myListeners) each.sessionStopped();
  }

  public void positionReached(XSuspendContext suspendContext) {
    positionReached(suspendContext, null);
  }

  private void positionReached(XSuspendContext suspendContext, XBreakpoint<?> breakpoint) {
    myActiveBreakpoint = breakpoint;
    mySuspendContext = suspendContext;
    XExecutionStack stack = suspendContext.getActiveExecutionStack();
    myCurrentFrame = stack == null ? null : stack.getTopFrame();
    for (XDebugSessionListener each : myListeners) each.sessionPaused();
  }

  /**
   * Unlike the platform, which can evaluate the breakpoint's condition and log expression and
   * return false so the program runs on, this stub ignores the log expression and always returns
   * true, so every breakpoint hit pauses the session.
   */
  public boolean breakpointReached(XBreakpoint<?> breakpoint, String evaluatedLogExpression, XSuspendContext suspendContext) {
    positionReached(suspendContext, breakpoint);
    return true;
  }

  public void updateBreakpointPresentation(XLineBreakpoint<?> breakpoint, Icon icon, String errorMessage) {
    if (errorMessage != null) {
      myProcess.getProcessHandler().notifyTextAvailable("Breakpoint " + breakpoint + ": " + errorMessage + "\n", ProcessOutputTypes.SYSTEM);
    }
  }

  public XSuspendContext getSuspendContext() {
    return mySuspendContext;
  }

  public XStackFrame getCurrentStackFrame() {
    return myCurrentFrame;
  }

  public XSourcePosition getCurrentPosition() {
    XStackFrame frame = myCurrentFrame;
    return frame == null ? null : frame.getSourcePosition();
  }

  private void resumed() {
    mySuspendContext = null;
    myCurrentFrame = null;
    for (XDebugSessionListener each : myListeners) each.sessionResumed();
  }

  public void resume() {
    resumed();
    myProcess.resume();
  }

  /**
   * The ignoreBreakpoints flag is ignored here, whereas the platform can mute breakpoints for such
   * a step.
   */
  public void stepOver(boolean ignoreBreakpoints) {
    resumed();
    myProcess.startStepOver();
  }

  public void stepInto() {
    resumed();
    myProcess.startStepInto();
  }

  public void stepOut() {
    resumed();
    myProcess.startStepOut();
  }

  public void pause() {
    myProcess.startPausing();
  }

  /**
   * Always null in this stub; the platform returns the session's run content descriptor.
   */
  public RunContentDescriptor getRunContentDescriptor() {
    return null;
  }

  public void addSessionListener(XDebugSessionListener listener) {
    myListeners.add(listener);
  }

  public void removeSessionListener(XDebugSessionListener listener) {
    myListeners.remove(listener);
  }

  public static final com.intellij.notification.NotificationGroup NOTIFICATION_GROUP =
    new com.intellij.notification.NotificationGroup("Debugger messages", com.intellij.notification.NotificationDisplayType.BALLOON, true);

  private volatile XBreakpoint<?> myActiveBreakpoint;
  private com.intellij.execution.ui.ExecutionConsole myConsole;

  /** The console the process gave the session (the launcher prints the process's output itself). */
  public com.intellij.execution.ui.ExecutionConsole getConsole() {
    return myConsole;
  }

  /** The breakpoint the program is suspended at, or null when it stopped otherwise. */
  public XBreakpoint<?> getActiveBreakpoint() {
    return myActiveBreakpoint;
  }
}
