package com.intellij.lang.javascript.hierarchy;

import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * What the JavaScript hierarchies are asked for.
 */
public class JSHierarchyUtils {
  /** The function a reference at the caret calls or is assigned, else the function around the caret, or null. */
  public static JSFunction getJSFunction(DataContext dataContext) {
    PsiElement element = LangDataKeys.PSI_ELEMENT.getData(dataContext);
    if (element == null) return null;
    JSReferenceExpression reference = PsiTreeUtil.getParentOfType(element, JSReferenceExpression.class, false);
    PsiElement target = reference == null ? null : reference.resolve();
    if (target instanceof JSFunction) return (JSFunction)target;
    // the name a function is assigned to: a.b = function () {}
    if (reference != null && reference.getParent() instanceof JSDefinitionExpression &&
        reference.getParent().getParent() instanceof JSAssignmentExpression &&
        ((JSAssignmentExpression)reference.getParent().getParent()).getROperand() instanceof JSFunction) {
      return (JSFunction)((JSAssignmentExpression)reference.getParent().getParent()).getROperand();
    }
    return PsiTreeUtil.getParentOfType(element, JSFunction.class, false);
  }
}
