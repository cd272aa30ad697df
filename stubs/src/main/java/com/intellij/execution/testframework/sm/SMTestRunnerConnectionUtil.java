// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;

public class SMTestRunnerConnectionUtil {
  public static BaseTestsOutputConsoleView createConsole(String testFrameworkName,
                                                         TestConsoleProperties consoleProperties,
                                                         RunnerSettings runnerSettings,
                                                         ConfigurationPerRunnerSettings configurationSettings) {
    // The framework name and both settings are ignored, unlike the platform, which builds an SM
    // test-tree console from them.
    return new BaseTestsOutputConsoleView(consoleProperties);
  }
}
