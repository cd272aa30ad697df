/*
 * Gates an Introduce refactoring on an editor showing an Objective-C file and hands the work to a
 * handler. update enables the action only in that case. actionPerformed checks the same data
 * again, then passes project, editor, file and data context to the handler that getHandler builds.
 */
package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import com.jetbrains.objc.psi.OCFile;

/**
 * An Introduce refactoring of the Objective-C editor: offered in an editor of an Objective-C file,
 * it hands the work to the handler the subclass makes.
 */
public abstract class OCBaseIntroduceAction extends AnAction {
  /**
   * Called on each actionPerformed with the event's data context, so a handler is made per
   * invocation.
   */
  protected abstract RefactoringActionHandler getHandler(DataContext dataContext);

  @Override
  public void update(AnActionEvent e) {
    // Enabled needs both an editor and an OCFile; a file of any other language disables the
    // action.
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.EDITOR) != null && e.getData(LangDataKeys.PSI_FILE) instanceof OCFile);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    final Editor editor = e.getData(PlatformDataKeys.EDITOR);
    final PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    final DataContext dataContext = e.getDataContext();
    // Any missing piece ends the action silently, with no message to the user.
    if (project == null || editor == null || !(file instanceof OCFile)) return;
    getHandler(dataContext).invoke(project, editor, file, dataContext);
  }
}
