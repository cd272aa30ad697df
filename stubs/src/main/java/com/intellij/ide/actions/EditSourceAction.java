// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Jump to Source (F4): navigates to what the context's selection stands for
// (PlatformDataKeys.NAVIGATABLE_ARRAY, as the project view gives its selected nodes).
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.pom.Navigatable;

public class EditSourceAction extends AnAction {
  public void update(AnActionEvent e) {
    boolean enabled = false;
    Navigatable[] navigatables = e.getData(PlatformDataKeys.NAVIGATABLE_ARRAY);
    if (navigatables != null) {
      for (Navigatable each : navigatables) enabled |= each.canNavigate();
    }
    e.getPresentation().setEnabled(enabled);
  }

  public void actionPerformed(AnActionEvent e) {
    Navigatable[] navigatables = e.getData(PlatformDataKeys.NAVIGATABLE_ARRAY);
    if (navigatables == null) return;
    for (Navigatable each : navigatables) {
      if (each.canNavigate()) each.navigate(true);
    }
  }
}
