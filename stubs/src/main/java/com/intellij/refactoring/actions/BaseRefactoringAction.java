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

/**
 * Takes the handler from the language extension named to the constructor, else from getHandler;
 * unlike the platform, isEnabledOnElements and isAvailableInEditorOnly are never called.
 */
public abstract class BaseRefactoringAction extends AnAction {
  private LanguageExtension<RefactoringActionHandler> myHandlers;

  protected BaseRefactoringAction(String epName) {
    myHandlers = new LanguageExtension<RefactoringActionHandler>(epName);
  }

  public void update(AnActionEvent e) {
    PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    if (myHandlers == null) {
      Editor editor = e.getData(PlatformDataKeys.EDITOR);
      e.getPresentation().setEnabled(editor != null && file != null && isAvailableForLanguage(file.getLanguage()) &&
                                     isAvailableOnElementInEditorAndFile(file.findElementAt(editor.getCaretModel().getOffset()), editor, file, e.getDataContext()));
      return;
    }
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.EDITOR) != null && file != null && myHandlers.forLanguage(file.getLanguage()) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    Project project = e.getData(PlatformDataKeys.PROJECT);
    Editor editor = e.getData(PlatformDataKeys.EDITOR);
    PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    (myHandlers == null ? getHandler(e.getDataContext()) : myHandlers.forLanguage(file.getLanguage())).invoke(project, editor, file, e.getDataContext());
  }

  /** An action that finds its handler itself, through the hooks below. */
  protected BaseRefactoringAction() {
  }

  /**
   * Returns false, where the platform returns true, so a hook-based action stays disabled unless
   * it overrides this.
   */
  protected boolean isAvailableForLanguage(com.intellij.lang.Language language) {
    return false;
  }

  protected boolean isAvailableInEditorOnly() {
    return true;
  }

  protected boolean isAvailableOnElementInEditorAndFile(com.intellij.psi.PsiElement element, Editor editor, PsiFile file,
                                                        com.intellij.openapi.actionSystem.DataContext context) {
    return true;
  }

  protected boolean isEnabledOnElements(com.intellij.psi.PsiElement[] elements) {
    return false;
  }

  protected RefactoringActionHandler getHandler(com.intellij.openapi.actionSystem.DataContext dataContext) {
    return null;
  }
}
