package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import org.jetbrains.annotations.NotNull;

/**
 * A fix of one element of the code, held through a smart pointer: offered while the element is
 * still in its file, and applied to it.
 */
public abstract class OCPsiElementQuickFix<T extends PsiElement> extends OCQuickFix {
  protected final SmartPsiElementPointer<T> myElementPtr;

  protected OCPsiElementQuickFix(@NotNull T element) {
    myElementPtr = SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element, element.getContainingFile());
  }

  @Override
  protected boolean isAvailable() {
    T element = myElementPtr.getElement();
    return element != null && isAvailable(element);
  }

  protected boolean isAvailable(@NotNull T element) {
    return true;
  }

  @Override
  protected void invoke(PsiFile file) {
    T element = myElementPtr.getElement();
    if (element != null) invoke(file, element);
  }

  protected abstract void invoke(PsiFile file, @NotNull T element);
}
