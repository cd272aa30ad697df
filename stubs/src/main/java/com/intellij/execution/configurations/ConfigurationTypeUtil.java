// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Looks types up among the configuration types the plug-in descriptor registers.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

public class ConfigurationTypeUtil {
  private static final ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP =
    ExtensionPointName.create("com.intellij.configurationType");

  /**
   * The registered instance of the type.
   */
  public static <T extends ConfigurationType> T findConfigurationType(Class<T> configurationTypeClass) {
    for (ConfigurationType each : CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (configurationTypeClass.isInstance(each)) return configurationTypeClass.cast(each);
    }
    throw new AssertionError(configurationTypeClass + " is not registered");
  }
}
