package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.objc.psi.OCDirective;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A preprocessor directive such as #error, #warning or #pragma: its header token and the content
 * after it.
 */
public class OCDirectiveImpl extends OCElementBase implements OCDirective {
  public OCDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  /** The token that names the directive, as "#error". */
  public PsiElement getHeaderToken() {
    // Null when the node has no children.
    return getFirstChild();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors other than OCVisitor fall back to the generic element visit, so platform visitors
    // still walk directives.
    if (visitor instanceof OCVisitor) ((OCVisitor)visitor).visitDirective(this);
    else super.accept(visitor);
  }
}
