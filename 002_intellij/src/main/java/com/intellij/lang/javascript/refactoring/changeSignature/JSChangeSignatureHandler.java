package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.hierarchy.JSHierarchyUtils;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;

/**
 * Refactor → Change Signature of the JavaScript function at the caret (or the one the reference
 * there calls): the dialog gives the new signature and the processor rewrites the function, the
 * methods of its hierarchy and their calls.
 */
public class JSChangeSignatureHandler implements ChangeSignatureHandler {
  public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
    JSFunction function = JSHierarchyUtils.getJSFunction(dataContext);
    // An anonymous function is refused, just as when there is no function at all.
    if (function == null || function.getName() == null) {
      Messages.showErrorDialog(project, JSBundle.message("javascript.change.signature.no.function"), JSBundle.message("javascript.change.signature.title"));
      return;
    }
    invoke(project, new PsiElement[]{function}, dataContext);
  }

  public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
    // Only the first element is used, and it must be a JSFunction. The invoke above passes exactly
    // one.
    JSFunction function = (JSFunction)elements[0];
    // Whether it is a constructor decides whether the dialog offers a return type.
    new JSChangeSignatureDialog(new JSMethodDescriptor(function, function.isConstructor()), function).show();
  }
}
