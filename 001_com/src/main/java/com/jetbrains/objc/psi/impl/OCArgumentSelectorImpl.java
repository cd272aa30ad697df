/*
 * Gives the name of one selector part of a message: its identifier joined with a trailing colon
 * when the part has one.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCArgumentSelector;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * The selector part of a message argument.
 */
public class OCArgumentSelectorImpl extends OCElementBase implements OCArgumentSelector {
  public OCArgumentSelectorImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitArgumentSelector(this);
  }

  @NotNull
  public String getSelectorName() {
    PsiElement name = findChildByType(OCTokenTypes.IDENTIFIER);
    // Children "setValue" and ":" give "setValue:"; a bare ":" gives ":"; an identifier without a
    // colon gives just the name.
    return (name == null ? "" : name.getText()) + (findChildByType(OCTokenTypes.COLON) != null ? ":" : "");
  }

  public PsiElement getSelectorIdentifier() {
    return findChildByType(OCTokenTypes.IDENTIFIER);
  }
}
