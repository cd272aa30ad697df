package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * One part of a method's selector with its parameter: "with:(int)m" in "- (void)run:(int)n with:(int)m".
 */
public interface OCMethodSelectorPart extends OCElement {
  /**
   * The part's name with its colon when it takes a parameter: "with:".
   */
  String getSelectorPart();

  /**
   * The part's name; null for a part that is only a colon.
   */
  @Nullable
  PsiElement getSelectorIdentifier();

  /**
   * The parameter's name; null for a part without a parameter.
   */
  @Nullable
  PsiElement getParameter();

  /**
   * The parameter's type in parentheses; null when it has none.
   */
  @Nullable
  OCTypeElement getTypeElement();
}
