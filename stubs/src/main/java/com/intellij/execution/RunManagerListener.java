// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

public interface RunManagerListener {
  void runConfigurationSelected();

  void runConfigurationAdded(RunnerAndConfigurationSettings settings);

  void runConfigurationRemoved(RunnerAndConfigurationSettings settings);

  void runConfigurationChanged(RunnerAndConfigurationSettings settings);
}
