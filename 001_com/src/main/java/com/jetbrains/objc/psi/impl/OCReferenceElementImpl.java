package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A name referring to a declaration: a variable, function, type or class.
 */
public class OCReferenceElementImpl extends OCElementBase implements OCReferenceElement {
  public OCReferenceElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitReferenceElement(this);
  }

  /**
   * The name referred to.
   */
  public String getCanonicalText() {
    PsiElement name = findChildByType(OCTokenTypes.IDENTIFIER);
    return name == null ? getText() : name.getText();
  }

  public PsiElement getNameIdentifier() {
    return findChildByType(OCTokenTypes.IDENTIFIER);
  }

  public void setName(String newName) {
    PsiElement name = getNameIdentifier();
    if (name != null) com.jetbrains.objc.lang.OCElementUtil.replaceWithIdentifier(name, newName, this);
  }

  @Override
  public String getName() {
    return getCanonicalText();
  }
}
