// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;

public abstract class CommandLineState implements RunProfileState {
  private final ExecutionEnvironment myEnvironment;
  private TextConsoleBuilder myConsoleBuilder;

  protected CommandLineState(ExecutionEnvironment environment) {
    myEnvironment = environment;
  }

  public ExecutionEnvironment getEnvironment() {
    return myEnvironment;
  }

  public TextConsoleBuilder getConsoleBuilder() {
    return myConsoleBuilder;
  }

  public void setConsoleBuilder(TextConsoleBuilder consoleBuilder) {
    myConsoleBuilder = consoleBuilder;
  }

  protected abstract ProcessHandler startProcess() throws ExecutionException;

  /**
   * Starts the process with its output in the builder's console.
   */
  public ProcessHandler execute() throws ExecutionException {
    ProcessHandler handler = startProcess();
    TextConsoleBuilder builder = getConsoleBuilder();
    if (builder != null) builder.getConsole().attachToProcess(handler);
    handler.startNotify();
    return handler;
  }
}
