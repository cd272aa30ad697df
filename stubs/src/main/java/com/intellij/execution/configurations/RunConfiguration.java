// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMExternalizable;

public interface RunConfiguration extends RunProfile, JDOMExternalizable, Cloneable {
  ConfigurationType getType();

  void setName(String name);

  Project getProject();

  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  JDOMExternalizable createRunnerSettings(ConfigurationInfoProvider provider);

  SettingsEditor<JDOMExternalizable> getRunnerSettingsEditor(ProgramRunner runner);

  void checkConfiguration() throws RuntimeConfigurationException;

  RunConfiguration clone();
}
