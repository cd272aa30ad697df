// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.refactoring.move;

/** Told when a move is done. */
public interface MoveCallback {
  void refactoringCompleted();
}
