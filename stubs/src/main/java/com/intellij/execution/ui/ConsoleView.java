// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;

public interface ConsoleView {
  void attachToProcess(ProcessHandler handler);

  void addMessageFilter(Filter filter);

  void print(String text);
}
