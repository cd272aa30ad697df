// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.components;

public interface ApplicationComponent {
  /**
   * Called by the platform once the application is set up.
   */
  void initComponent();
}
