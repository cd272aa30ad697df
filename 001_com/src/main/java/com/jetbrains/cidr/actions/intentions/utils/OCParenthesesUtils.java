package com.jetbrains.cidr.actions.intentions.utils;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCCastExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCParenthesizedExpression;

import org.jetbrains.annotations.Nullable;

public class OCParenthesesUtils {
  private OCParenthesesUtils() {
  }

  /**
   * The expression inside any parentheses and casts around it: "(id)(x)" gives x.
   */
  @Nullable
  public static PsiElement diveIntoParenthesesAndCasts(@Nullable PsiElement element) {
    while (true) {
      if (element instanceof OCParenthesizedExpression) {
        element = ((OCParenthesizedExpression)element).getOperand();
      }
      else if (element instanceof OCCastExpression) {
        element = ((OCCastExpression)element).getOperand();
      }
      else {
        return element;
      }
    }
  }

  @Nullable
  public static OCExpression diveIntoParenthesesAndCasts(@Nullable OCExpression expression) {
    return (OCExpression)diveIntoParenthesesAndCasts((PsiElement)expression);
  }
}
