// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;

public abstract class RunManager {
  public static RunManager getInstance(Project project) {
    return RunManagerEx.getInstanceEx(project);
  }

  public abstract ConfigurationType[] getConfigurationFactories();

  public abstract RunnerAndConfigurationSettings getSelectedConfiguration();

  public abstract void setSelectedConfiguration(RunnerAndConfigurationSettings settings);
}
