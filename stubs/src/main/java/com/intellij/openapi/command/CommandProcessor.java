// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Runs a change as one command (the undo manager of the stand-in keeps no history); a command run
// inside another is part of it.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public class CommandProcessor {
  private static final CommandProcessor ourInstance = new CommandProcessor();

  public static CommandProcessor getInstance() {
    return ourInstance;
  }

  /**
   * Runs the command; then, as when a command ends, what it inserted is formatted and the documents
   * of the files it changed show their trees.
   */
  public void executeCommand(Project project, Runnable runnable, String name, Object groupId) {
    // name and groupId are ignored, unlike the platform's undo grouping.
    com.intellij.psi.impl.source.PostprocessReformattingAspect.commandStarted();
    try {
      runnable.run();
    }
    finally {
      com.intellij.psi.impl.source.PostprocessReformattingAspect.commandFinished();
    }
    com.intellij.psi.PsiDocumentManager.doPostponedOperationsForAllDocuments();
  }
}
