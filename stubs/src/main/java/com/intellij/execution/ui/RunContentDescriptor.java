// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.ui.content.Content;

public class RunContentDescriptor {
  private final ProcessHandler myProcessHandler;
  private final String myDisplayName;
  private Content myAttachedContent;

  public RunContentDescriptor(ProcessHandler processHandler, String displayName) {
    myProcessHandler = processHandler;
    myDisplayName = displayName;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public Content getAttachedContent() {
    return myAttachedContent;
  }

  public void setAttachedContent(Content content) {
    myAttachedContent = content;
  }
}
