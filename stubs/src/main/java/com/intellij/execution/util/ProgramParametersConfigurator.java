// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.util;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.configurations.SimpleProgramParameters;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;

public class ProgramParametersConfigurator {
  /**
   * Copies the configuration's arguments, working directory (or the default one) and environment.
   */
  public void configureConfiguration(SimpleProgramParameters parameters, CommonProgramRunConfigurationParameters configuration) {
    // No macros are expanded here, unlike the platform's configurator.
    parameters.getProgramParametersList().addParametersString(configuration.getProgramParameters());
    String workingDir = configuration.getWorkingDirectory();
    if (workingDir == null || workingDir.trim().isEmpty()) workingDir = getDefaultWorkingDir(configuration.getProject());
    parameters.setWorkingDirectory(workingDir);
    parameters.setEnv(new HashMap<String, String>(configuration.getEnvs()));
    parameters.setPassParentEnvs(configuration.isPassParentEnvs());
  }

  protected String getDefaultWorkingDir(Project project) {
    VirtualFile baseDir = project.getBaseDir();
    return baseDir == null ? null : baseDir.getPath();
  }
}
