/*
 * Declares a cast's parts: the type element, bridge cast modifier and operand may each be null,
 * while the cast type never is.
 */
package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCCastExpression extends OCExpression {
  @Nullable
  OCTypeElement getTypeElement();

  @NotNull
  OCType getCastType();

  @Nullable
  PsiElement getBridgeCastModifier();

  @Nullable
  OCExpression getOperand();
}
