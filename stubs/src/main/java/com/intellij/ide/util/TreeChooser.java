// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A dialog that chooses one element (a class) of the project.
package com.intellij.ide.util;

public interface TreeChooser<T> {
  T getSelected();

  void showDialog();

  /** Which elements the chooser offers. */
  interface Filter<T> {
    boolean isAccepted(T element);
  }
}
