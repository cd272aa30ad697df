package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * An element with a name that a C++ namespace qualifier may precede, as "std::" in "std::string".
 */
public interface OCNamespaceQualifiedNameOwner extends OCNamespaceQualifierOwner {
  /**
   * The identifier of the name itself, after the qualifier.
   */
  @Nullable
  PsiElement getNameIdentifier();
}
