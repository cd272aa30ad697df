package com.jetbrains.objc.lang;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Node type whose nodes get their own PSI class, made by the parser definition through createPsi.
 */
public abstract class OCPsiElementType extends OCElementType {
  public OCPsiElementType(@NotNull String debugName) {
    super(debugName);
  }

  @NotNull
  public abstract PsiElement createPsi(@NotNull ASTNode node);
}
