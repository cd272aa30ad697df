/*
 * Supplies the Introduce Variable refactoring with the same OCExpression-typed handler shape as
 * the constant action, but it creates an OCVariableInplaceIntroducer and keeps the inherited
 * element scope because getElementScope is not overridden.
 */
package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.RefactoringActionHandler;
import com.jetbrains.objc.psi.OCExpression;

import java.util.List;

public class OCIntroduceVariableAction extends OCBaseIntroduceAction {
  @Override
  protected RefactoringActionHandler getHandler(DataContext dataContext) {
    // A new handler is built per call, and OCExpression.class types both the selected expression
    // and its occurrence list passed to createIntroducer.
    return new OCBaseIntroduceHandler<OCExpression>("an expression", "Introduce Variable", OCExpression.class) {
      @Override
      protected OCVariableInplaceIntroducer createIntroducer(Project project,
                                                             Editor editor,
                                                             OCExpression expression,
                                                             List<OCExpression> occurrences,
                                                             String refactoringName) {
        // The expression, its occurrences and the refactoring name go straight to the introducer
        // without being changed here.
        return new OCVariableInplaceIntroducer(project, editor, expression, occurrences, refactoringName);
      }
    };
  }
}
