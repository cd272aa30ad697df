package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * One selector part of a method with its parameter.
 */
public class OCMethodSelectorPartImpl extends OCElementBase implements OCMethodSelectorPart {
  public OCMethodSelectorPartImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitMethodSelectorPart(this);
  }

  /** The parameter's name. */
  @Override
  public String getName() {
    com.intellij.psi.PsiElement identifier = getNameIdentifier();
    return identifier != null ? identifier.getText() : null;
  }
}
