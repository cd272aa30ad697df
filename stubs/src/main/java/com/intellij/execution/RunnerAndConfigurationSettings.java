// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

public interface RunnerAndConfigurationSettings {
  RunConfiguration getConfiguration();

  ConfigurationType getType();

  ConfigurationFactory getFactory();

  String getName();

  void setName(String name);

  boolean isTemporary();

  void setTemporary(boolean temporary);
}
