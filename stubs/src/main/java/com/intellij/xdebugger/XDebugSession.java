// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.frame.XSuspendContext;

public interface XDebugSession {
  Project getProject();

  XDebugProcess getDebugProcess();

  boolean isStopped();

  void stop();

  void positionReached(XSuspendContext suspendContext);

  RunContentDescriptor getRunContentDescriptor();

  void addSessionListener(XDebugSessionListener listener);

  void removeSessionListener(XDebugSessionListener listener);

  XSuspendContext getSuspendContext();

  com.intellij.xdebugger.frame.XStackFrame getCurrentStackFrame();

  XSourcePosition getCurrentPosition();

  void resume();

  void stepOver(boolean ignoreBreakpoints);

  void stepInto();

  void stepOut();

  void pause();

  /** The program stopped at the breakpoint: true when the session shows it suspended there. */
  boolean breakpointReached(com.intellij.xdebugger.breakpoints.XBreakpoint<?> breakpoint, String evaluatedLogExpression, XSuspendContext suspendContext);

  /** Shows a breakpoint as set (null message) or as invalid, with the reason. */
  void updateBreakpointPresentation(com.intellij.xdebugger.breakpoints.XLineBreakpoint<?> breakpoint, javax.swing.Icon icon, String errorMessage);
}
