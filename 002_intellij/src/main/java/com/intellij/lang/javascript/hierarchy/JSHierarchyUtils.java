package com.intellij.lang.javascript.hierarchy;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * What the JavaScript hierarchies are asked for.
 */
public class JSHierarchyUtils {
  /**
   * The function the platform takes at the caret: the one whose name is there, or the one the
   * reference there calls or is assigned to (a.b = function () {}, whose name resolves to it; a
   * property or a variable whose value it is); else the function around the caret, unless the caret
   * is on a name that resolves to nothing; else null.
   */
  public static JSFunction getJSFunction(DataContext dataContext) {
    PsiElement element = LangDataKeys.PSI_ELEMENT.getData(dataContext);
    // A property stands for its value, so `f: function () {}` leads to the function and `f: f`
    // leads to the reference, which is resolved next.
    if (element instanceof JSProperty) element = ((JSProperty)element).getValue();
    // a property holding a function by its name (f: f)
    if (element instanceof JSReferenceExpression) element = ((JSReferenceExpression)element).resolve();
    // A variable initialised with a function stands for that function.
    if (element instanceof JSVariable && ((JSVariable)element).getInitializer() instanceof JSFunction) element = ((JSVariable)element).getInitializer();
    if (element instanceof JSFunction) return (JSFunction)element;
    Editor editor = PlatformDataKeys.EDITOR.getData(dataContext);
    PsiFile file = LangDataKeys.PSI_FILE.getData(dataContext);
    // With no editor or no file there is no caret, so the function around it cannot be looked for.
    PsiElement at = editor == null || file == null ? null : file.findElementAt(editor.getCaretModel().getOffset());
    // When nothing resolved and the caret is inside a reference, null is returned rather than the
    // enclosing function, which would be a wrong guess.
    if (at == null || element == null && at.getParent() instanceof JSReferenceExpression) return null;
    return PsiTreeUtil.getParentOfType(at, JSFunction.class);
  }
}
