// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The view of a language console in a run or debug tab.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleView;

public class LanguageConsoleViewImpl implements ConsoleView {
  private final LanguageConsoleImpl myConsole;

  public LanguageConsoleViewImpl(LanguageConsoleImpl console) {
    myConsole = console;
  }

  public LanguageConsoleImpl getConsole() {
    return myConsole;
  }
}
