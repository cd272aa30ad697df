// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment extends com.intellij.openapi.util.UserDataHolderBase {
  private final RunnerSettings myRunnerSettings;
  private final ConfigurationPerRunnerSettings myConfigurationSettings;

  public ExecutionEnvironment(RunProfile runProfile, Project project, RunnerSettings runnerSettings,
                              ConfigurationPerRunnerSettings configurationSettings) {
    myRunProfile = runProfile;
    myProject = project;
    myRunnerSettings = runnerSettings;
    myConfigurationSettings = configurationSettings;
  }

  public RunnerSettings getRunnerSettings() {
    return myRunnerSettings;
  }

  public ConfigurationPerRunnerSettings getConfigurationSettings() {
    return myConfigurationSettings;
  }

  private final RunProfile myRunProfile;
  private final Project myProject;
  private com.intellij.execution.ExecutionTarget myExecutionTarget;

  public ExecutionEnvironment(RunProfile runProfile, Project project, com.intellij.execution.ExecutionTarget target) {
    this(runProfile, project, null, null);
    myExecutionTarget = target;
  }

  public RunProfile getRunProfile() {
    return myRunProfile;
  }

  public Project getProject() {
    return myProject;
  }

  public com.intellij.execution.ExecutionTarget getExecutionTarget() {
    return myExecutionTarget;
  }
}
