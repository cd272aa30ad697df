// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;

public abstract class ConfigurationFactoryEx extends ConfigurationFactory {
  protected ConfigurationFactoryEx(ConfigurationType type) {
    super(type);
  }
}
