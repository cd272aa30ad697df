// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Holds a project's run configurations in memory and tells the listeners of each change.
package com.intellij.execution.impl;

import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunManagerListener;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RunManagerImpl extends RunManagerEx {
  private static final ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP =
    ExtensionPointName.create("com.intellij.configurationType");

  private final Project myProject;
  /**
   * Configurations live only in memory here; the platform's class also saves them with the project
   * and reads them back, so nothing added through this stub outlasts the run.
   */
  private final List<RunnerAndConfigurationSettings> mySettings = new CopyOnWriteArrayList<RunnerAndConfigurationSettings>();
  private final Set<RunConfiguration> myShared = Collections.synchronizedSet(new HashSet<RunConfiguration>());
  private final List<RunManagerListener> myListeners = new CopyOnWriteArrayList<RunManagerListener>();
  private volatile RunnerAndConfigurationSettings mySelected;

  public RunManagerImpl(Project project) {
    myProject = project;
  }

  /**
   * The types the plug-in descriptor registers.
   */
  public ConfigurationType[] getConfigurationFactories() {
    List<ConfigurationType> types = CONFIGURATION_TYPE_EP.getExtensionList();
    return types.toArray(new ConfigurationType[types.size()]);
  }

  public RunnerAndConfigurationSettings getSelectedConfiguration() {
    return mySelected;
  }

  public void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
    mySelected = settings;
    for (RunManagerListener each : myListeners) each.runConfigurationSelected();
  }

  public RunnerAndConfigurationSettings createRunConfiguration(String name, ConfigurationFactory factory) {
    RunConfiguration template = factory.createTemplateConfiguration(myProject);
    return new RunnerAndConfigurationSettingsImpl(factory.createConfiguration(name, template));
  }

  public List<RunnerAndConfigurationSettings> getAllSettings() {
    return new ArrayList<RunnerAndConfigurationSettings>(mySettings);
  }

  public RunnerAndConfigurationSettings[] getConfigurationSettings(ConfigurationType type) {
    List<RunnerAndConfigurationSettings> result = new ArrayList<RunnerAndConfigurationSettings>();
    for (RunnerAndConfigurationSettings each : mySettings) {
      if (each.getType() == type) result.add(each);
    }
    return result.toArray(new RunnerAndConfigurationSettings[result.size()]);
  }

  public void addRunManagerListener(RunManagerListener listener) {
    myListeners.add(listener);
  }

  public void addConfiguration(RunnerAndConfigurationSettings settings, boolean shared) {
    if (!mySettings.contains(settings)) mySettings.add(settings);
    shareConfiguration(settings.getConfiguration(), shared);
    for (RunManagerListener each : myListeners) each.runConfigurationAdded(settings);
  }

  public void removeConfiguration(RunnerAndConfigurationSettings settings) {
    if (!mySettings.remove(settings)) return;
    myShared.remove(settings.getConfiguration());
    if (mySelected == settings) mySelected = null;
    for (RunManagerListener each : myListeners) each.runConfigurationRemoved(settings);
  }

  public boolean isConfigurationShared(RunnerAndConfigurationSettings settings) {
    return myShared.contains(settings.getConfiguration());
  }

  /**
   * Sharing only marks the configuration in this set; the platform's class writes shared
   * configurations into the project's files instead of the user's workspace.
   */
  public void shareConfiguration(RunConfiguration configuration, boolean shared) {
    if (shared) myShared.add(configuration);
    else myShared.remove(configuration);
  }

  /**
   * By type, in registration order, then by name.
   */
  public List<RunnerAndConfigurationSettings> getSortedConfigurations() {
    final List<ConfigurationType> types = java.util.Arrays.asList(getConfigurationFactories());
    List<RunnerAndConfigurationSettings> result = getAllSettings();
    Collections.sort(result, new Comparator<RunnerAndConfigurationSettings>() {
      public int compare(RunnerAndConfigurationSettings o1, RunnerAndConfigurationSettings o2) {
        int byType = types.indexOf(o1.getType()) - types.indexOf(o2.getType());
        return byType != 0 ? byType : String.valueOf(o1.getName()).compareTo(String.valueOf(o2.getName()));
      }
    });
    return result;
  }

  public void fireRunConfigurationChanged(RunnerAndConfigurationSettings settings) {
    for (RunManagerListener each : myListeners) each.runConfigurationChanged(settings);
  }
}
