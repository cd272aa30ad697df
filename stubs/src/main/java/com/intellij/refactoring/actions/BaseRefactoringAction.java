// Stand-in for the IDE platform's class of this name: the Refactor menu's actions that hand their
// work to the handler the file's language registers for them in the plug-in descriptor
// (<refactoring.introduceParameter language=".." implementationClass=".."/> and the like).
package com.intellij.refactoring.actions;

import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

public abstract class BaseRefactoringAction extends AnAction {
  private final LanguageExtension<RefactoringActionHandler> myHandlers;

  protected BaseRefactoringAction(String epName) {
    myHandlers = new LanguageExtension<RefactoringActionHandler>(epName);
  }

  public void update(AnActionEvent e) {
    PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.EDITOR) != null && file != null && myHandlers.forLanguage(file.getLanguage()) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    Project project = e.getData(PlatformDataKeys.PROJECT);
    Editor editor = e.getData(PlatformDataKeys.EDITOR);
    PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    myHandlers.forLanguage(file.getLanguage()).invoke(project, editor, file, e.getDataContext());
  }
}
