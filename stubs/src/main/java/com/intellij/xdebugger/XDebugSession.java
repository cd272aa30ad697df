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
}
