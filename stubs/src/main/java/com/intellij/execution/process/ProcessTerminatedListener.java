// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.process;

import com.intellij.openapi.project.Project;

public class ProcessTerminatedListener extends ProcessAdapter {
  /**
   * Prints the exit code into the process's output when it ends.
   */
  public static void attach(ProcessHandler handler, Project project) {
    handler.addProcessListener(new ProcessTerminatedListener());
  }

  @Override
  public void processTerminated(ProcessEvent event) {
    event.getProcessHandler().notifyTextAvailable("\nProcess finished with exit code " + event.getExitCode() + "\n",
                                                  ProcessOutputTypes.SYSTEM);
  }
}
