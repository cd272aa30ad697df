// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * The targets of a configuration are those the registered providers offer; the active one is the
 * first of them unless one was chosen.
 */
public class ExecutionTargetManager {
  private static final com.intellij.openapi.util.Key<ExecutionTargetManager> KEY = com.intellij.openapi.util.Key.create("ExecutionTargetManager");
  private ExecutionTarget myActiveTarget;

  private ExecutionTargetManager() {
  }

  public static ExecutionTargetManager getInstance(Project project) {
    synchronized (KEY) {
      ExecutionTargetManager result = project.getUserData(KEY);
      if (result == null) project.putUserData(KEY, result = new ExecutionTargetManager());
      return result;
    }
  }

  public static List<ExecutionTarget> getTargetsFor(Project project, RunnerAndConfigurationSettings configuration) {
    List<ExecutionTarget> result = new ArrayList<ExecutionTarget>();
    for (ExecutionTargetProvider each : ExecutionTargetProvider.EXTENSION_NAME.getExtensionList()) {
      result.addAll(each.getTargets(project, configuration));
    }
    return result;
  }

  public void setActiveTarget(ExecutionTarget target) {
    myActiveTarget = target;
  }

  /**
   * Called when the targets may have changed: an active target no longer offered is dropped.
   */
  public static void update(Project project) {
    ExecutionTargetManager manager = getInstance(project);
    if (manager.myActiveTarget == null) return;
    RunnerAndConfigurationSettings selected = RunManager.getInstance(project).getSelectedConfiguration();
    if (selected == null) return;
    for (ExecutionTarget each : getTargetsFor(project, selected)) {
      if (each.getId().equals(manager.myActiveTarget.getId())) return;
    }
    manager.myActiveTarget = null;
  }
}
