package com.jetbrains.cidr.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the build settings in effect for a project, target or configuration.
 */
public interface BuildSettingsProvider {
  /**
   * Never null by contract, whatever name is asked for.
   */
  @NotNull
  BuildSetting getBuildSetting(@NotNull String settingName);
}
