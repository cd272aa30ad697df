/*
 * Ties a run configuration to a native target and a build configuration name, which are stored in
 * BuildConfigurationData and resolved on demand through the configuration type's helper. getTarget
 * resolves the stored target, getConfiguration finds the stored name in that target, and
 * getDestinations asks the helper about that configuration. Each step therefore yields null, or an
 * empty list, as soon as the step before it fails. getState hands the launch to
 * OCCommandLineState, whose parameters come from the inherited createParameters.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A run configuration bound to a native target and one of its build configurations; where it runs
 * is chosen among getDestinations. The stored data, its persistence and the launch are
 * AppRunConfiguration's.
 */
public abstract class OCRunConfiguration extends AppRunConfiguration {
  public OCRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  @Nullable
  public BuildTargetAndConfigurationData getTargetAndConfigurationData() {
    return getBuildConfigurationData();
  }

  /**
   * Keeps the chosen destination: only target and build configuration change.
   */
  public void setTargetAndConfigurationData(@Nullable BuildTargetAndConfigurationData data) {
    BuildConfigurationData old = getBuildConfigurationData();
    // A null argument clears all stored data, the destination included. Otherwise the destination
    // id of the previous data, if there was any, is carried over. Example: switching from one
    // configuration name to another keeps the same destination id.
    setBuildConfigurationData(data == null ? null : new BuildConfigurationData(data.target.projectName, data.target.targetName,
                                                                               data.configurationName,
                                                                               old == null ? null : old.destinationId));
  }

  @Nullable
  public PBXNativeTarget getTarget() {
    BuildTargetAndConfigurationData data = getTargetAndConfigurationData();
    return data == null ? null : getType().getHelper(getProject()).findTarget(data.target);
  }

  @Nullable
  public XCBuildConfiguration getConfiguration() {
    BuildTargetAndConfigurationData data = getTargetAndConfigurationData();
    PBXNativeTarget target = getTarget();
    // The target is resolved again here. When it resolves, data cannot be null, because getTarget
    // returns null for null data.
    return target == null ? null : getType().getHelper(getProject()).findConfiguration(target, data.configurationName);
  }

  @NotNull
  public List<BuildDestination> getDestinations() {
    XCBuildConfiguration configuration = getConfiguration();
    // An unresolved configuration yields an empty list, never null, so callers can iterate without
    // a check.
    return configuration == null ? Collections.<BuildDestination>emptyList()
                                 : getType().getHelper(getProject()).getDestinations(configuration);
  }

  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    // A new state is made for each launch, bound to the execution environment it is given.
    return new OCCommandLineState(env);
  }

  public class OCCommandLineState extends AppCommandLineState {
    public OCCommandLineState(ExecutionEnvironment env) {
      super(env);
    }

    @NotNull
    public OCAppRunParameters createParameters() throws ExecutionException {
      return createParameters(false);
    }
  }
}
