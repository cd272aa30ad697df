// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.impl.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

public abstract class DebuggerActionHandler {
  public abstract void perform(Project project, AnActionEvent event);

  public abstract boolean isEnabled(Project project, AnActionEvent event);
}
