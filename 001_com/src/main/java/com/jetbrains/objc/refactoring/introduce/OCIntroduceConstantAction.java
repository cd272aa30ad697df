/*
 * Supplies the Introduce Constant refactoring: getHandler builds a handler typed to OCExpression
 * that creates an OCConstantInplaceIntroducer for the selected expression and its occurrences, and
 * narrows the element scope to an enclosing namespace or file.
 */
package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.jetbrains.objc.psi.OCCppNamespace;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFile;

import java.util.List;

public class OCIntroduceConstantAction extends OCBaseIntroduceAction {
  @Override
  protected RefactoringActionHandler getHandler(DataContext dataContext) {
    // A new anonymous handler is built on each call; the two strings and OCExpression.class go
    // unchanged to OCBaseIntroduceHandler.
    return new OCBaseIntroduceHandler<OCExpression>("an expression", "Introduce Constant", OCExpression.class) {
      @Override
      protected OCConstantInplaceIntroducer createIntroducer(Project project,
                                                             Editor editor,
                                                             OCExpression expression,
                                                             List<OCExpression> occurrences,
                                                             String refactoringName) {
        return new OCConstantInplaceIntroducer(project, editor, expression, occurrences, refactoringName);
      }

      @Override
      public PsiElement getElementScope(OCExpression element) {
        // getParentOfType skips the element itself and returns the closest ancestor of either
        // type, or null if there is none, so an expression inside a C++ namespace gets that
        // namespace rather than the file.
        return PsiTreeUtil.getParentOfType(element, OCCppNamespace.class, OCFile.class);
      }
    };
  }
}
