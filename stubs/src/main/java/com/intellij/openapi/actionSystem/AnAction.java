// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public abstract class AnAction {
  private String myText;

  public AnAction() {
  }

  public AnAction(String text) {
    myText = text;
  }

  /** The text the action was created with (its menu text). */
  public String getTemplateText() {
    return myText;
  }

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {
  }

  public static Project getEventProject(AnActionEvent e) {
    return e == null ? null : e.getData(PlatformDataKeys.PROJECT);
  }
}
