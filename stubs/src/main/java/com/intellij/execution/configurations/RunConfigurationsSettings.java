// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.UnnamedConfigurable;

public interface RunConfigurationsSettings {
  UnnamedConfigurable createConfigurable();
}
