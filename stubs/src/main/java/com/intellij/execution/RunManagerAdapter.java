// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

public abstract class RunManagerAdapter implements RunManagerListener {
  public void runConfigurationSelected() {
  }

  public void runConfigurationAdded(RunnerAndConfigurationSettings settings) {
  }

  public void runConfigurationRemoved(RunnerAndConfigurationSettings settings) {
  }

  public void runConfigurationChanged(RunnerAndConfigurationSettings settings) {
  }
}
