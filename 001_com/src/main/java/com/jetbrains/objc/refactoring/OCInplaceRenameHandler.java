package com.jetbrains.objc.refactoring;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCDeclarator;

/**
 * In-place rename in the editor, for what only its own file sees: a local variable or parameter.
 */
public class OCInplaceRenameHandler {
  public boolean isAvailableOnDataContext(DataContext dataContext) {
    PsiElement element = LangDataKeys.PSI_ELEMENT.getData(dataContext);
    // Needs an open editor, an element that is a declarator or lies inside one, and an enclosing
    // callable above it, so declarations at file or class level are excluded.
    return PlatformDataKeys.EDITOR.getData(dataContext) != null &&
           PsiTreeUtil.getParentOfType(element, OCDeclarator.class, false) != null &&
           PsiTreeUtil.getParentOfType(element, OCCallable.class) != null;
  }
}
