// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

public abstract class Executor {

  public abstract String getId();

  public abstract String getToolWindowId();

  public javax.swing.Icon getToolWindowIcon() {
    return null;
  }

  public javax.swing.Icon getIcon() {
    return null;
  }

  public javax.swing.Icon getDisabledIcon() {
    return null;
  }

  public String getDescription() {
    return getId();
  }

  public String getActionName() {
    return getId();
  }

  public String getContextActionId() {
    return getId();
  }

  public String getHelpId() {
    return null;
  }

  public String getStartActionText() {
    return getActionName();
  }
}
