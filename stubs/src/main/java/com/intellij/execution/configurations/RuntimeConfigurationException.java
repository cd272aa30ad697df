// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {
  public RuntimeConfigurationException(String message) {
    super(message);
  }
}
