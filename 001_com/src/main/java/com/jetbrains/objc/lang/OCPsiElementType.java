package com.jetbrains.objc.lang;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Node type whose nodes get their own PSI class, made by the parser definition through createPsi.
 */
public class OCPsiElementType extends OCElementType {
  /**
   * Each call of createPsi makes a new element for the node.
   */
  private final Function<ASTNode, PsiElement> myFactory;

  public OCPsiElementType(@NotNull String debugName, @NotNull Function<ASTNode, PsiElement> factory) {
    super(debugName);
    myFactory = factory;
  }

  @NotNull
  public PsiElement createPsi(@NotNull ASTNode node) {
    return myFactory.fun(node);
  }
}
