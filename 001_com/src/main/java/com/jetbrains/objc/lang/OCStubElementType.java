package com.jetbrains.objc.lang;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Node type of a declaration that the indexes keep in stub form; its PSI is made through createPsi.
 */
public abstract class OCStubElementType extends OCElementType {
  public OCStubElementType(@NotNull String debugName) {
    super(debugName);
  }

  /**
   * Each subclass decides which PSI class its nodes get.
   */
  @NotNull
  public abstract PsiElement createPsi(@NotNull ASTNode node);
}
