// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.actionSystem;

public class DefaultActionGroup extends ActionGroup {
  private final AnAction[] myActions;

  public DefaultActionGroup(AnAction[] actions) {
    myActions = actions;
  }

  public AnAction[] getChildren(AnActionEvent e) {
    return myActions;
  }

  public DefaultActionGroup() {
    this(new AnAction[0]);
  }
}
