// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.ui;

public interface ConsoleView extends ExecutionConsole {

  /** Prints the process's output to the standard output as it comes. */
  default void attachToProcess(com.intellij.execution.process.ProcessHandler processHandler) {
    processHandler.addProcessListener(new com.intellij.execution.process.ProcessAdapter() {
      @Override
      public void onTextAvailable(com.intellij.execution.process.ProcessEvent event, com.intellij.openapi.util.Key outputType) {
        synchronized (System.out) {
          System.out.print(event.getText());
          System.out.flush();
        }
      }
    });
  }
}
