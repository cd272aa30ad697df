// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Run configurations of a project, kept in memory.
package com.intellij.execution;

import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.List;

public abstract class RunManagerEx extends RunManager {
  private static final Key<RunManagerEx> KEY = Key.create("RunManager");

  /**
   * One run manager a project, made on first use.
   */
  public static RunManagerEx getInstanceEx(Project project) {
    synchronized (KEY) {
      RunManagerEx result = project.getUserData(KEY);
      if (result == null) {
        result = new RunManagerImpl(project);
        project.putUserData(KEY, result);
      }
      return result;
    }
  }

  public abstract void addRunManagerListener(RunManagerListener listener);

  public abstract List<RunnerAndConfigurationSettings> getSortedConfigurations();
}
