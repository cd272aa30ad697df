// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The debug sessions of a project: no session is started through it yet, so it lists none.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebuggerManager {
  private static final Key<XDebuggerManager> KEY = Key.create("XDebuggerManager");
  private final List<XDebugSession> mySessions = new CopyOnWriteArrayList<XDebugSession>();

  /**
   * Here kept in project user data; the platform's is a project service.
   */
  public static XDebuggerManager getInstance(Project project) {
    synchronized (KEY) {
      XDebuggerManager result = project.getUserData(KEY);
      if (result == null) {
        result = new XDebuggerManager();
        result.myProject = project;
        project.putUserData(KEY, result);
      }
      return result;
    }
  }

  public <T extends XDebugProcess> List<? extends T> getDebugProcesses(Class<T> processClass) {
    List<T> result = new ArrayList<T>();
    for (XDebugSession each : mySessions) {
      if (processClass.isInstance(each.getDebugProcess())) result.add(processClass.cast(each.getDebugProcess()));
    }
    return result;
  }

  private final com.intellij.xdebugger.breakpoints.XBreakpointManager myBreakpointManager = new com.intellij.xdebugger.breakpoints.XBreakpointManager();
  private Project myProject;

  public com.intellij.xdebugger.breakpoints.XBreakpointManager getBreakpointManager() {
    return myBreakpointManager;
  }

  /** The last session started and not yet stopped, or null. */
  public XDebugSession getCurrentSession() {
    for (int i = mySessions.size() - 1; i >= 0; i--) {
      if (!mySessions.get(i).isStopped()) return mySessions.get(i);
    }
    return null;
  }

  /**
   * Runner and environment are ignored and every session is named Debug, where the platform takes
   * the run profile's name.
   */
  public XDebugSession startSession(com.intellij.execution.runners.ProgramRunner runner, com.intellij.execution.runners.ExecutionEnvironment environment,
                                    com.intellij.execution.ui.RunContentDescriptor contentToReuse, XDebugProcessStarter processStarter)
    throws com.intellij.execution.ExecutionException {
    return startSessionAndShowTab("Debug", contentToReuse, processStarter);
  }

  /** Starts the process the starter makes in a new session, then the session. */
  public XDebugSession startSessionAndShowTab(String sessionName, com.intellij.execution.ui.RunContentDescriptor contentToReuse,
                                              XDebugProcessStarter processStarter) throws com.intellij.execution.ExecutionException {
    // No tab opens and the content to reuse is ignored, unlike the platform's Debug tool window
    // tab.
    com.intellij.xdebugger.impl.XDebugSessionImpl session = new com.intellij.xdebugger.impl.XDebugSessionImpl(myProject, sessionName, myBreakpointManager);
    XDebugProcess process = processStarter.start(session);
    mySessions.add(session);
    for (XDebuggerManagerListener each : myListeners) each.processStarted(process);
    session.init(process);
    return session;
  }

  private final List<XDebuggerManagerListener> myListeners = new CopyOnWriteArrayList<XDebuggerManagerListener>();

  public void addListener(XDebuggerManagerListener listener) {
    myListeners.add(listener);
  }
}
