// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

/**
 * Errors of a run are printed to the standard error, in place of the tool window's balloon.
 */
public class ExecutionUtil {
  /**
   * The project and tool window id go unused here.
   */
  public static void handleExecutionError(Project project, String toolWindowId, String taskName, ExecutionException e) {
    System.err.println("Cannot run " + taskName + ": " + e.getMessage());
  }

  public static void handleExecutionError(Project project, String toolWindowId, RunProfile runProfile, ExecutionException e) {
    handleExecutionError(project, toolWindowId, runProfile.getName(), e);
  }
}
