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

  public static XDebuggerManager getInstance(Project project) {
    synchronized (KEY) {
      XDebuggerManager result = project.getUserData(KEY);
      if (result == null) {
        result = new XDebuggerManager();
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

  /**
   * Debug sessions are not started by this stand-in yet: the debugger's issue brings them in.
   */
  public XDebugSession startSession(com.intellij.execution.runners.ProgramRunner runner, com.intellij.execution.runners.ExecutionEnvironment env,
                                    com.intellij.execution.ui.RunContentDescriptor contentToReuse, XDebugProcessStarter starter)
    throws com.intellij.execution.ExecutionException {
    throw new com.intellij.execution.ExecutionException("Debug sessions are not available in this host yet");
  }
}
