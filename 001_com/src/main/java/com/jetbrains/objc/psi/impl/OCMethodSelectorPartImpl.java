/*
 * Reads one selector part of a method from its direct children: an identifier as the first child
 * is the keyword, a colon marks that a parameter follows, and the last identifier after the colon
 * is the parameter. getName and setName work through getNameIdentifier.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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
    PsiElement name = getSelectorIdentifier();
    // A keyword 'scaleBy' with a colon gives 'scaleBy:'; a missing keyword gives just ':', so the
    // method's selector still counts this part.
    return (name == null ? "" : name.getText()) + (findChildByType(OCTokenTypes.COLON) != null ? ":" : "");
  }

  @Nullable
  public PsiElement getSelectorIdentifier() {
    PsiElement first = getFirstChild();
    return first != null && first.getNode().getElementType() == OCTokenTypes.IDENTIFIER ? first : null;
  }

  @Nullable
  public PsiElement getParameter() {
    if (findChildByType(OCTokenTypes.COLON) == null) return null;
    PsiElement last = getLastChild();
    // Walks back from the last child past anything else, such as a type in parentheses, until an
    // identifier or the colon; reaching the colon first means the parameter has no name yet, as in
    // 'by:(int)'.
    while (last != null && last.getNode().getElementType() != OCTokenTypes.IDENTIFIER && last.getNode().getElementType() != OCTokenTypes.COLON) {
      last = last.getPrevSibling();
    }
    return last != null && last.getNode().getElementType() == OCTokenTypes.IDENTIFIER ? last : null;
  }

  @Nullable
  public OCTypeElement getTypeElement() {
    return findChildByClass(OCTypeElement.class);
  }

  /** The parameter's name. */
  @Override
  public String getName() {
    com.intellij.psi.PsiElement identifier = getNameIdentifier();
    return identifier != null ? identifier.getText() : null;
  }

  /** Renames the parameter. */
  @Override
  public PsiElement setName(@NotNull String newName) {
    PsiElement name = getNameIdentifier();
    // Does nothing when there is no name identifier; returns this part either way.
    if (name != null) name.replace(OCElementFactory.createIdentifier(newName, this));
    return this;
  }
}
