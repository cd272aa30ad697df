// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.util.IncorrectOperationException;

/**
 * Each PSI edit copies the given elements and relinks the copies through CompositePsiElement's
 * helpers. Unlike the platform's version, it fires no change events and does no formatting.
 */
public class LazyParseablePsiElement extends LazyParseableElement implements PsiElement {
  public LazyParseablePsiElement(ILazyParseableElementType type, CharSequence text) {
    super(type, text);
  }

  public ASTNode getNode() {
    return this;
  }

  public PsiElement getPsi() {
    return this;
  }

  public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) throws IncorrectOperationException {
    return CompositePsiElement.addRangeAfter(this, first, last, anchor);
  }

  public void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    CompositePsiElement.deleteChildRange(this, first, last);
  }

  public PsiElement add(PsiElement element) throws IncorrectOperationException {
    return CompositePsiElement.addRangeAfter(this, element, element, null);
  }

  public PsiElement addBefore(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    return CompositePsiElement.addChild(this, element, anchor, Boolean.TRUE);
  }

  public PsiElement addAfter(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    return CompositePsiElement.addChild(this, element, anchor, Boolean.FALSE);
  }

  public PsiElement replace(PsiElement newElement) throws IncorrectOperationException {
    return CompositePsiElement.replace(this, newElement);
  }

  public String toString() {
    return getElementType().toString();
  }
}
