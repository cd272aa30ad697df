/*
 * Supplies the execution targets offered for a run setting. For an OC run configuration it returns
 * one OCExecutionTarget per destination the configuration reports, in the same order, and for any
 * other configuration it returns an empty list.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.ExecutionTargetProvider;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCExecutionTargetProvider extends ExecutionTargetProvider {
  @Override
  @NotNull
  public List<ExecutionTarget> getTargets(@NotNull Project project, @NotNull RunnerAndConfigurationSettings configuration) {
    final RunConfiguration config = configuration.getConfiguration();
    if (! (config instanceof OCRunConfiguration)) {
      return Collections.emptyList();
    }

    // New wrapper objects are made on every call. The list follows the order of getDestinations.
    return ContainerUtil.map(((OCRunConfiguration)config).getDestinations(), new Function<BuildDestination, ExecutionTarget>() {
      @Override
      public ExecutionTarget fun(BuildDestination destination) {
        return new OCExecutionTarget(destination);
      }
    });
  }
}
