package com.jetbrains.objc.refactoring.changeSignature;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;
import com.jetbrains.objc.psi.OCArgumentSelector;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCSymbol;

/**
 * Refactor → Change Signature of the Objective-C method, the C function or the block at the caret (or the one the call or
 * message there calls): the dialog gives the new signature and the usage processor rewrites the declarations, definitions
 * and calls.
 */
public class OCChangeSignatureHandler implements ChangeSignatureHandler {
  public static final String REFACTORING_NAME = "Change Signature";

  public void invoke(final Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // at a call or a message, the method or function of the project it calls, as Rename takes it; else the method,
    // function or block around the caret, the nearest, where the caret is on no call
    PsiElement at = file.findElementAt(editor.getCaretModel().getOffset());
    PsiElement target = LangDataKeys.PSI_ELEMENT.getData(dataContext);
    // Only a method, or a function whose declarator the data context gives, is taken here;
    // anything else falls back to the caret.
    OCCallable method = target instanceof OCMethod ? (OCMethod)target
                        : target instanceof OCDeclarator && target.getParent() instanceof OCFunctionPredefinition ? (OCCallable)target.getParent() : null;
    // A target outside the project, or a call at the caret with no method or function target, is
    // refused rather than changing the callable around the caret.
    if (method != null && !target.getManager().isInProject(target) || method == null && onCall(at)) {
      Messages.showErrorDialog(project, "Cannot perform refactoring.\nThe method or function called is not one of the project's.", REFACTORING_NAME);
      return;
    }
    if (method == null) method = PsiTreeUtil.getParentOfType(at, OCMethod.class, OCFunctionPredefinition.class, OCBlockExpression.class);
    OCSymbol symbol = method == null ? null : method.getSymbol();
    // A block has no symbol. A method or function without one cannot be described.
    if (symbol == null && !(method instanceof OCBlockExpression)) {
      Messages.showErrorDialog(project, "Cannot perform refactoring.\nCaret should be inside a method.", REFACTORING_NAME);
      return;
    }
    invoke(project, new PsiElement[]{method}, dataContext);
  }

  /** The caret on the name of a call's function or on a part of a message's selector. */
  private static boolean onCall(PsiElement at) {
    // This is true on the called function's reference, not inside its arguments, or on any part of
    // a message selector.
    OCCallExpression call = PsiTreeUtil.getParentOfType(at, OCCallExpression.class);
    return call != null && PsiTreeUtil.isAncestor(call.getFunctionReferenceExpression(), at, false) ||
           PsiTreeUtil.getParentOfType(at, OCArgumentSelector.class) != null;
  }

  public void invoke(final Project project, PsiElement[] elements, DataContext dataContext) {
    // Only elements[0] is used. A block is described from its expression, the others from their
    // symbol.
    OCMethodDescriptor descriptor = elements[0] instanceof OCBlockExpression ? OCMethodDescriptor.of((OCBlockExpression)elements[0])
                                                                             : OCMethodDescriptor.of(((OCCallable)elements[0]).getSymbol());
    final OCChangeInfo changeInfo = new OCChangeSignatureDialog(project, descriptor).showAndGetChangeInfo();
    if (changeInfo == null) return;
    // The dialog runs outside the write action; only the rewrite runs inside it.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        OCChangeSignatureUsageProcessor.processUsages(changeInfo, project);
      }
    });
  }
}
