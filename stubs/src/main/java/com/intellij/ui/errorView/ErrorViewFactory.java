// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.errorView;

import com.intellij.ide.errorTreeView.NewErrorTreeViewPanel;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

public class ErrorViewFactory {
  public static class SERVICE {
    private static final ErrorViewFactory ourInstance = new ErrorViewFactory();

    public static ErrorViewFactory getInstance() {
      return ourInstance;
    }
  }

  /**
   * Unlike the platform, this ignores every argument except the project and help id.
   */
  public NewErrorTreeViewPanel createErrorTreeView(Project project, String helpId, boolean createExitAction, AnAction[] extraPopupMenuActions,
                                                   AnAction[] extraRightToolbarGroupActions, ContentManagerProvider contentManagerProvider) {
    return new NewErrorTreeViewPanel(project, helpId);
  }
}
