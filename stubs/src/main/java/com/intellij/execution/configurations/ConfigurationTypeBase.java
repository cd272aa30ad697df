// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public abstract class ConfigurationTypeBase implements ConfigurationType {
  private final String myId;
  private final String myDisplayName;
  private final List<ConfigurationFactory> myFactories = new ArrayList<ConfigurationFactory>();

  /**
   * The description and icon are dropped here; the platform's class keeps them and hands them back
   * from its getters.
   */
  protected ConfigurationTypeBase(String id, String displayName, String description, Icon icon) {
    myId = id;
    myDisplayName = displayName;
  }

  protected void addFactory(ConfigurationFactory factory) {
    myFactories.add(factory);
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public String getId() {
    return myId;
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    return myFactories.toArray(new ConfigurationFactory[myFactories.size()]);
  }

  @Override
  public String toString() {
    return myDisplayName;
  }
}
