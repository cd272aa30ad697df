// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) {
    myType = type;
  }

  /**
   * A copy of the template under the given name.
   */
  public RunConfiguration createConfiguration(String name, RunConfiguration template) {
    RunConfiguration result = template.clone();
    result.setName(name);
    return result;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  public ConfigurationType getType() {
    return myType;
  }
}
