/*
 * Ends the text shown for an implementation at the end of the enclosing function predefinition
 * when the element is its direct child, otherwise at the element's own end.
 */
package com.jetbrains.objc.psi;

import com.intellij.codeInsight.hint.DefaultImplementationTextSelectioner;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class OCImplementationTextSelectioner extends DefaultImplementationTextSelectioner {

  @Override
  public int getTextEndOffset(@NotNull PsiElement element) {
    if (element.getParent() instanceof OCFunctionPredefinition) {
      element = element.getParent();
    }
    return element.getTextRange().getEndOffset();
  }
}
