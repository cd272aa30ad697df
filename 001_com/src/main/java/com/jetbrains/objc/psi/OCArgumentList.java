/*
 * Declares an argument list's parts: parentheses that may be absent, plus the argument expressions
 * and their types as lists that are never null.
 */
package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.types.OCType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCArgumentList extends OCElement {
  @Nullable
  PsiElement getLeftPar();

  @NotNull
  List<OCExpression> getArguments();

  @NotNull
  List<OCType> getArgumentTypes();

  @Nullable
  PsiElement getRightPar();
}
