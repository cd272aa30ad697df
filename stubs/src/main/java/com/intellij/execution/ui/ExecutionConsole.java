// Stand-in for the IDE platform's class of this name: only the members this project calls.
// What a run or debug tab shows of a process.
package com.intellij.execution.ui;

public interface ExecutionConsole extends com.intellij.openapi.Disposable {
  default javax.swing.JComponent getComponent() {
    // Null here; the platform's consoles give a component.
    return null;
  }

  default void dispose() {
  }
}
