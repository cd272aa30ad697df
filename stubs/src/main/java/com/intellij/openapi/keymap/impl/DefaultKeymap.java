// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.keymap.impl;

public abstract class DefaultKeymap {
  protected abstract BundledKeymapProvider[] getProviders();

  public String getKeymapPresentableName(KeymapImpl keymap) {
    return keymap.getName();
  }

  public static DefaultKeymap getInstance() {
    return com.intellij.openapi.application.ApplicationManager.getApplication().getComponent(DefaultKeymap.class);
  }

  /**
   * Always "$default" here; the platform gives a different name on macOS.
   */
  public String getDefaultKeymapName() {
    return "$default";
  }
}
