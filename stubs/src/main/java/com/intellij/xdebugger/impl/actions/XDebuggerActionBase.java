// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A debugger action: what it does comes from its handler for the debugger support.
package com.intellij.xdebugger.impl.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.impl.DebuggerSupport;

public abstract class XDebuggerActionBase extends AnAction {
  private final DebuggerSupport mySupport = new DebuggerSupport();

  protected abstract DebuggerActionHandler getHandler(DebuggerSupport debuggerSupport);

  /**
   * Only this one support is asked; the platform tries each registered one.
   */
  public void update(AnActionEvent e) {
    Project project = getEventProject(e);
    e.getPresentation().setEnabled(project != null && getHandler(mySupport).isEnabled(project, e));
  }

  public void actionPerformed(AnActionEvent e) {
    Project project = getEventProject(e);
    if (project != null) getHandler(mySupport).perform(project, e);
  }
}
