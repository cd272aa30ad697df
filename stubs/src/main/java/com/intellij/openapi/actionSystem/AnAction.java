// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public abstract class AnAction {
  public AnAction() {
  }

  public AnAction(String text) {
  }

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {
  }

  public static Project getEventProject(AnActionEvent e) {
    return e == null ? null : e.getData(PlatformDataKeys.PROJECT);
  }

  private String myTemplateText;

  public AnAction(String text, String description, javax.swing.Icon icon) {
    myTemplateText = text;
  }

  public String getTemplateText() {
    return myTemplateText;
  }
}
