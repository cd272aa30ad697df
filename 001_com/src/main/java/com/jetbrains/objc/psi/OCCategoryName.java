/*
 * A named element whose getName override is declared never to return null.
 */
package com.jetbrains.objc.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

import org.jetbrains.annotations.NotNull;

public interface OCCategoryName extends OCElement, PsiNameIdentifierOwner {
  @Override
  @NotNull
  String getName();
}
