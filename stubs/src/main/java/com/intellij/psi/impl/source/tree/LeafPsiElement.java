// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * replace relinks a copy into the parent, firing no change events, unlike the platform.
 */
public class LeafPsiElement extends LeafElement implements PsiElement {
  public LeafPsiElement(IElementType type, CharSequence text) {
    super(type, text);
  }

  public ASTNode getNode() {
    return this;
  }

  public PsiElement getPsi() {
    return this;
  }

  public PsiElement replace(PsiElement newElement) throws com.intellij.util.IncorrectOperationException {
    return CompositePsiElement.replace(this, newElement);
  }

  public IElementType getTokenType() {
    return getElementType();
  }

  public String toString() {
    return getElementType() + "('" + getText() + "')";
  }
}
