// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.TestConsoleProperties;

public class SMTRunnerConsoleProperties extends TestConsoleProperties {
  /**
   * Neither the configuration nor the framework name is kept.
   */
  public SMTRunnerConsoleProperties(RunConfiguration configuration, String testFrameworkName, Executor executor) {
    super(configuration.getProject(), executor);
  }
}
