/*
 * Supplies the Introduce Instance Variable refactoring by plugging an OCIvarInplaceIntroducer into
 * OCBaseLocalConvertibleHandler, which works on plain PsiElement selections instead of typed
 * expressions.
 */
package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;

import java.util.List;

public class OCIntroduceIvarAction extends OCBaseIntroduceAction {
  @Override
  protected RefactoringActionHandler getHandler(DataContext dataContext) {
    // Only the refactoring name is passed here, with no element class and no getElementScope
    // override, unlike the constant action.
    return new OCBaseLocalConvertibleHandler("Introduce Instance Variable") {
      @Override
      protected OCIvarInplaceIntroducer createIntroducer(Project project,
                                                         Editor editor,
                                                         PsiElement expression,
                                                         List<PsiElement> occurrences,
                                                         String refactoringName) {
        // The covariant return type narrows the factory result, and the element, occurrences and
        // name pass straight through.
        return new OCIvarInplaceIntroducer(project, editor, expression, occurrences, refactoringName);
      }
    };
  }
}
