// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;

public abstract class TextConsoleBuilder {

  public abstract ConsoleView getConsole();

  public abstract void addFilter(Filter filter);
}
