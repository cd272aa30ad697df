// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

public class RunnerAndConfigurationSettingsImpl implements RunnerAndConfigurationSettings {
  private final RunConfiguration myConfiguration;

  public RunnerAndConfigurationSettingsImpl(RunConfiguration configuration) {
    myConfiguration = configuration;
  }

  public RunConfiguration getConfiguration() {
    return myConfiguration;
  }

  public ConfigurationType getType() {
    return myConfiguration.getType();
  }

  public String getName() {
    return myConfiguration.getName();
  }

  public void setName(String name) {
    myConfiguration.setName(name);
  }

  /**
   * The flag is dropped here, while the platform's class stores it and reports it from
   * isTemporary.
   */
  public void setTemporary(boolean temporary) {
  }

  @Override
  public String toString() {
    return getName();
  }
}
