// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.List;

public abstract class RunManager {
  public static RunManager getInstance(Project project) {
    return RunManagerEx.getInstanceEx(project);
  }

  public abstract ConfigurationType[] getConfigurationFactories();

  public abstract RunnerAndConfigurationSettings getSelectedConfiguration();

  public abstract void setSelectedConfiguration(RunnerAndConfigurationSettings settings);

  public abstract RunnerAndConfigurationSettings createRunConfiguration(String name, ConfigurationFactory factory);

  public abstract List<RunnerAndConfigurationSettings> getAllSettings();

  public abstract RunnerAndConfigurationSettings[] getConfigurationSettings(ConfigurationType type);

  public abstract RunConfiguration[] getConfigurations(ConfigurationType type);
}
