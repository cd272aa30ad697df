/*
 * Contract for a named property attribute whose value text and element may be absent; setValue
 * rewrites it, and the parent property lookup may return null.
 */
package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;

import org.jetbrains.annotations.Nullable;

public interface OCPropertyAttribute extends OCElement, PsiNameIdentifierOwner {

  @Nullable
  String getValue();

  @Nullable
  PsiElement getValueElement();

  void setValue(String value);

  @Nullable
  PsiElement getColon();

  @Nullable
  OCProperty getParentProperty();
}
