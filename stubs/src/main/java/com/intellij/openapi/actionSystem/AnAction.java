// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public abstract class AnAction {
  public AnAction() {
  }

  public AnAction(String text) {
    myText = text;
    myTemplateText = text;
  }

  private String myTemplateText;

  /** The text the action was created with (null when none). */
  public String getTemplateText() {
    return myTemplateText;
  }

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {
  }

  public static Project getEventProject(AnActionEvent e) {
    return e == null ? null : e.getData(PlatformDataKeys.PROJECT);
  }

  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  /**
   * The description and icon are dropped here, while the platform's action keeps both.
   */
  public AnAction(String text, String description, javax.swing.Icon icon) {
    myText = text;
    myTemplateText = text;
  }

  private String myText;

  public String getText() {
    return myText;
  }

}
