// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Holds the message filters of a test console; it shows nothing itself.
package com.intellij.execution.testframework.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.ui.ConsoleView;

import java.util.ArrayList;
import java.util.List;

public class BaseTestsOutputConsoleView implements ConsoleView {
  private final List<Filter> myFilters = new ArrayList<Filter>();

  public BaseTestsOutputConsoleView(TestConsoleProperties properties) {
  }

  public void addMessageFilter(Filter filter) {
    myFilters.add(filter);
  }
}
