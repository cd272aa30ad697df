package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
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

  public String getSelectorPart() {
    PsiElement name = getFirstChild();
    String part = name != null && name.getNode().getElementType() == OCTokenTypes.IDENTIFIER ? name.getText() : "";
    return getNode().findChildByType(OCTokenTypes.COLON) != null ? part + ":" : part;
  }
}
