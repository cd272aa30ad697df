package com.intellij.lang.javascript.hierarchy;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.psi.PsiElement;

/**
 * What the JavaScript hierarchies are asked for.
 */
public class JSHierarchyUtils {
  /**
   * The function the platform takes at the caret: the one whose name is there, or the one the
   * reference there calls or is assigned to (a.b = function () {}, whose name resolves to it); else null.
   */
  public static JSFunction getJSFunction(DataContext dataContext) {
    PsiElement element = LangDataKeys.PSI_ELEMENT.getData(dataContext);
    return element instanceof JSFunction ? (JSFunction)element : null;
  }
}
