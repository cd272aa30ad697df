// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.ui.content.Content;

public class RunContentDescriptor {
  private Content myAttachedContent;

  /**
   * Both arguments are dropped; the attached content stays null.
   */
  public RunContentDescriptor(ProcessHandler processHandler, String displayName) {
  }

  public Content getAttachedContent() {
    return myAttachedContent;
  }
}
