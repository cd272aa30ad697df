/*
 * Supplies the Introduce Property refactoring through OCBaseLocalConvertibleHandler, adding only
 * the factory that creates an OCPropertyInplaceIntroducer for the selected PsiElement and its
 * occurrences.
 */
package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;

import java.util.List;

public class OCIntroducePropertyAction extends OCBaseIntroduceAction {
  @Override
  protected RefactoringActionHandler getHandler(DataContext dataContext) {
    // The handler gets only its name, so it follows the ivar and parameter actions rather than the
    // expression-typed handler used by the constant and variable actions.
    return new OCBaseLocalConvertibleHandler("Introduce Property") {
      @Override
      protected OCPropertyInplaceIntroducer createIntroducer(Project project,
                                                             Editor editor,
                                                             PsiElement expression,
                                                             List<PsiElement> occurrences,
                                                             String refactoringName) {
        // All arguments are forwarded unchanged, and the covariant return type fixes the
        // introducer kind this handler produces.
        return new OCPropertyInplaceIntroducer(project, editor, expression, occurrences, refactoringName);
      }
    };
  }
}
