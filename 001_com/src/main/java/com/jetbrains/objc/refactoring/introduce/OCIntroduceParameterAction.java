/*
 * Supplies the Introduce Parameter refactoring, where OCBaseLocalConvertibleHandler handles
 * untyped PsiElement selections and this class adds only the factory for an
 * OCParameterInplaceIntroducer.
 */
package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;

import java.util.List;

public class OCIntroduceParameterAction extends OCBaseIntroduceAction {
  @Override
  protected RefactoringActionHandler getHandler(DataContext dataContext) {
    // Only the name string configures the handler, and scope is left to the inherited
    // getElementScope, since this class does not override it.
    return new OCBaseLocalConvertibleHandler("Introduce Parameter") {
      @Override
      protected OCParameterInplaceIntroducer createIntroducer(Project project,
                                                              Editor editor,
                                                              PsiElement expression,
                                                              List<PsiElement> occurrences,
                                                              String refactoringName) {
        // Element, occurrences and name are forwarded without filtering, so any checks on them
        // belong to the introducer or the base handler.
        return new OCParameterInplaceIntroducer(project, editor, expression, occurrences, refactoringName);
      }
    };
  }
}
