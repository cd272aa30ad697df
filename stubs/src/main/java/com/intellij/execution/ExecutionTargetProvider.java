// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.List;

public abstract class ExecutionTargetProvider {
  public static final ExtensionPointName<ExecutionTargetProvider> EXTENSION_NAME = ExtensionPointName.create("com.intellij.executionTargetProvider");

  public abstract List<ExecutionTarget> getTargets(Project project, RunnerAndConfigurationSettings configuration);
}
