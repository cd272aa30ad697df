// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  public ConfigurationException(String message) {
    this(message, "Cannot Save Settings");
  }

  /**
   * The title is dropped here; the platform's exception keeps it for getTitle.
   */
  public ConfigurationException(String message, String title) {
    super(message);
  }
}
