// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myActions = new ArrayList<AnAction>();

  public DefaultActionGroup(AnAction[] actions) {
    myActions.addAll(Arrays.asList(actions));
  }

  public DefaultActionGroup() {
  }

  public void add(AnAction action) {
    myActions.add(action);
  }

  public AnAction[] getChildren(AnActionEvent e) {
    return myActions.toArray(new AnAction[0]);
  }
}
