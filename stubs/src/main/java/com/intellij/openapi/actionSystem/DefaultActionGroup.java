// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup {
  private final List<AnAction> myActions = new ArrayList<AnAction>();

  public void add(AnAction action) {
    myActions.add(action);
  }

  public AnAction[] getChildren(AnActionEvent e) {
    return myActions.toArray(new AnAction[0]);
  }
}
