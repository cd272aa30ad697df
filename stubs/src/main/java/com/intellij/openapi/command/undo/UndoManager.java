// Stand-in for the IDE platform's class of this name: only the members this project calls.
// This host keeps no undo history, so there is nothing to cut.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.project.Project;

public class UndoManager {
  public static UndoManager getInstance(Project project) {
    return new UndoManager();
  }

  public void nonundoableActionPerformed(DocumentReference ref, boolean isGlobal) {
  }
}
