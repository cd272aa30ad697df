package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * What the fixes that create a member take from the place they are asked at.
 */
public class BaseCreateFix {
  /** Whether what is made there is static: it is in a static method (ECMAScript 4). */
  public static boolean calculateStaticFromContext(PsiElement context) {
    // The nearest enclosing function decides. Outside any function, or with no attribute list, the
    // result is false.
    JSFunction function = PsiTreeUtil.getParentOfType(context, JSFunction.class);
    JSAttributeList attributes = function == null ? null : function.getAttributeList();
    return attributes != null && attributes.hasModifier(JSAttributeList.ModifierType.STATIC);
  }
}
