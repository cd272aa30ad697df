// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.refactoring.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

public class CommonRefactoringUtil {
  /** Why the refactoring can't be done, shown to the user (here as an error message). */
  public static void showErrorHint(Project project, Editor editor, String message, String title, String helpId) {
    Messages.showErrorDialog(project, message, title);
  }
}
