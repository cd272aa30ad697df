// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Prints the test run's output to the standard output.
package com.intellij.execution.testframework.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;

public class BaseTestsOutputConsoleView implements ConsoleView {
  private final TestConsoleProperties myProperties;
  private final List<Filter> myFilters = new ArrayList<Filter>();

  public BaseTestsOutputConsoleView(TestConsoleProperties properties) {
    myProperties = properties;
  }

  public TestConsoleProperties getProperties() {
    return myProperties;
  }

  public void attachToProcess(ProcessHandler handler) {
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        print(event.getText());
      }
    });
  }

  public void addMessageFilter(Filter filter) {
    myFilters.add(filter);
  }

  public void print(String text) {
    System.out.print(text);
  }
}
