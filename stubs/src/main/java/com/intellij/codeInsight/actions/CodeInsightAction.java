// Stand-in for the IDE platform's class of this name: only the members this project calls.
// An editor action: enabled where the data context holds an editor and its file and the subclass
// accepts them; performing it runs the subclass's handler, in a write action when it asks so.
package com.intellij.codeInsight.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class CodeInsightAction extends AnAction {
  protected abstract CodeInsightActionHandler getHandler();

  protected boolean isValidForFile(Project project, Editor editor, PsiFile file) {
    return true;
  }

  public void update(AnActionEvent e) {
    Project project = e.getData(PlatformDataKeys.PROJECT);
    Editor editor = e.getData(PlatformDataKeys.EDITOR);
    PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    e.getPresentation().setEnabled(project != null && editor != null && file != null && isValidForFile(project, editor, file));
  }

  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    final Editor editor = e.getData(PlatformDataKeys.EDITOR);
    final PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    if (project == null || editor == null || file == null) return;
    final CodeInsightActionHandler handler = getHandler();
    if (!handler.startInWriteAction()) {
      handler.invoke(project, editor, file);
      return;
    }
    // Unlike the platform's, this runs with no command, and so with no undo entry, and never
    // checks that the file is writable.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        handler.invoke(project, editor, file);
      }
    });
  }
}
