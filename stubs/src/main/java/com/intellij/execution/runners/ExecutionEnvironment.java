// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
  private final RunnerSettings myRunnerSettings;
  private final ConfigurationPerRunnerSettings myConfigurationSettings;

  public ExecutionEnvironment(RunProfile runProfile, Project project, RunnerSettings runnerSettings,
                              ConfigurationPerRunnerSettings configurationSettings) {
    myRunnerSettings = runnerSettings;
    myConfigurationSettings = configurationSettings;
  }

  public RunnerSettings getRunnerSettings() {
    return myRunnerSettings;
  }

  public ConfigurationPerRunnerSettings getConfigurationSettings() {
    return myConfigurationSettings;
  }
}
