// Stand-in for the IDE platform's interface of this name: the answer a message dialog gets where
// no one can see it (Messages.setTestDialog).
package com.intellij.openapi.ui;

public interface TestDialog {
  int show(String message);

  /** The items a list of the dialog selects, comma-separated; null keeps its selection. */
  default String select(String title) {
    return null;
  }
}
