/*
 * Offers category extraction as an Objective-C refactoring action, from an editor or from a single
 * file selected in a view. Availability checks and the run itself all go through one shared
 * handler, which adapts OCExtractCategoryHandler's invoke(project, editor, file) to the
 * RefactoringActionHandler interface.
 */
package com.jetbrains.cidr.actions.generate.extract;

import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.actions.BaseRefactoringAction;
import com.jetbrains.objc.lang.OCLanguage;
import com.jetbrains.objc.psi.OCFile;

import org.jetbrains.annotations.NotNull;

public class OCExtractCategoryAction extends BaseRefactoringAction {
  private static final MyHandler HANDLER = new MyHandler();

  @Override
  protected boolean isAvailableForLanguage(Language language) {
    return OCLanguage.getInstance() == language;
  }

  @Override
  protected boolean isAvailableInEditorOnly() {
    // Returning false lets the action also run outside an editor, where isEnabledOnElements
    // decides.
    return false;
  }

  @Override
  protected boolean isAvailableOnElementInEditorAndFile(PsiElement element, final Editor editor, PsiFile file, DataContext context) {
    return HANDLER.isValidFor(editor, file);
  }

  @Override
  protected boolean isEnabledOnElements(PsiElement[] elements) {
    // Exactly one selected Objective-C file is required, and the handler must accept it with no
    // editor; two files or a non-file element disable the action.
    return elements.length == 1 && elements[0] instanceof OCFile && HANDLER.isValidFor(null, (OCFile)elements[0]);
  }

  @Override
  protected RefactoringActionHandler getHandler(@NotNull DataContext dataContext) {
    return HANDLER;
  }

  private static final class MyHandler extends OCExtractCategoryHandler implements RefactoringActionHandler {
    private MyHandler() {
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
      invoke(project, editor, file);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiElement[] elements, DataContext dataContext) {
      // The cast and index 0 rely on isEnabledOnElements having admitted exactly one OCFile; the
      // null editor makes the handler work from the file alone.
      invoke(project, null, (OCFile)elements[0]);
    }
  }
}
