package com.jetbrains.objc.refactoring.changeSignature;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCSymbol;

/**
 * Refactor → Change Signature of the Objective-C method, the C function or the block at the caret:
 * the dialog gives the new signature and the usage processor rewrites the declarations, definitions
 * and calls.
 */
public class OCChangeSignatureHandler implements ChangeSignatureHandler {
  public static final String REFACTORING_NAME = "Change Signature";

  public void invoke(final Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // the method, function or block around the caret, the nearest
    OCCallable method = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), OCMethod.class,
                                                    OCFunctionPredefinition.class, OCBlockExpression.class);
    OCSymbol symbol = method == null ? null : method.getSymbol();
    if (symbol == null && !(method instanceof OCBlockExpression)) {
      Messages.showErrorDialog(project, "Cannot perform refactoring.\nCaret should be inside a method.", REFACTORING_NAME);
      return;
    }
    invoke(project, new PsiElement[]{method}, dataContext);
  }

  public void invoke(final Project project, PsiElement[] elements, DataContext dataContext) {
    OCMethodDescriptor descriptor = elements[0] instanceof OCBlockExpression ? OCMethodDescriptor.of((OCBlockExpression)elements[0])
                                                                             : OCMethodDescriptor.of(((OCCallable)elements[0]).getSymbol());
    final OCChangeInfo changeInfo = new OCChangeSignatureDialog(project, descriptor).showAndGetChangeInfo();
    if (changeInfo == null) return;
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        OCChangeSignatureUsageProcessor.processUsages(changeInfo, project);
      }
    });
  }
}
