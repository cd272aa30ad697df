package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A forward declaration of a class (@class) or protocol. */
public interface OCClassPredefinition extends OCClassDeclaration {
  /**
   * The token of the declared name; null when the tree holds none.
   */
  @Nullable com.intellij.psi.PsiElement getNameIdentifier();
}
