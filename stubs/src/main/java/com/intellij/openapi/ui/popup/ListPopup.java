// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;

public interface ListPopup {
  void showCenteredInCurrentWindow(Project project);
}
