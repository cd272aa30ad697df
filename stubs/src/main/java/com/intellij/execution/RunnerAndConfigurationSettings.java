// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

public interface RunnerAndConfigurationSettings {
  RunConfiguration getConfiguration();

  ConfigurationType getType();

  String getName();

  void setName(String name);

  void setTemporary(boolean temporary);
}
