package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;

/**
 * Runs an application target, or the executable chosen as its run target.
 */
public class OCAppRunConfiguration extends OCRunConfiguration {
  /**
   * Adds nothing to OCRunConfiguration; it only gives the abstract base a concrete class.
   */
  public OCAppRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }
}
