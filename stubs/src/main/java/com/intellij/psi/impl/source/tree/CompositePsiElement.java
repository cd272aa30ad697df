// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A composite node that is its own PSI element; also holds the tree edits that PSI elements offer.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

public class CompositePsiElement extends CompositeElement implements PsiElement {
  public CompositePsiElement(IElementType type) {
    super(type);
  }

  public ASTNode getNode() {
    return this;
  }

  public PsiElement getPsi() {
    return this;
  }

  public void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    deleteChildRange(this, first, last);
  }

  public PsiElement add(PsiElement element) throws IncorrectOperationException {
    return addRangeAfter(this, element, element, null);
  }

  public PsiElement addBefore(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    return addChild(this, element, anchor, Boolean.TRUE);
  }

  public PsiElement addAfter(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    return addChild(this, element, anchor, Boolean.FALSE);
  }

  public PsiElement replace(PsiElement newElement) throws IncorrectOperationException {
    return replace(this, newElement);
  }

  public String toString() {
    return getElementType().toString();
  }

  /** Inserts a copy of the element before or after the anchor (a null anchor: first or last). */
  static PsiElement addChild(CompositeElement parent, PsiElement element, PsiElement anchor, Boolean before) {
    TreeElement copy = ((TreeElement)element.getNode()).copyElement();
    parent.addInternal(copy, copy, anchor == null ? null : anchor.getNode(), before);
    return copy.getPsi();
  }

  /** Puts a copy of the new element where the old one stands, and takes the old one out. */
  static PsiElement replace(TreeElement old, PsiElement newElement) {
    CompositeElement parent = old.getTreeParent();
    if (parent == null) throw new IncorrectOperationException("Can't replace " + old);
    TreeElement copy = ((TreeElement)newElement.getNode()).copyElement();
    parent.addInternal(copy, copy, old, Boolean.FALSE);
    old.rawRemove();
    return copy.getPsi();
  }

  /** Copies the siblings first..last and inserts the copies after anchor (at the end when null). */
  static PsiElement addRangeAfter(CompositeElement parent, PsiElement first, PsiElement last, PsiElement anchor) {
    TreeElement firstCopy = null;
    TreeElement after = anchor == null ? parent.getLastChildNode() : (TreeElement)anchor.getNode();
    for (ASTNode node = first.getNode(); node != null; node = node.getTreeNext()) {
      TreeElement copy = ((TreeElement)node).copyElement();
      parent.addInternal(copy, copy, after, Boolean.FALSE);
      if (firstCopy == null) firstCopy = copy;
      after = copy;
      if (node == last.getNode()) break;
    }
    return firstCopy == null ? null : firstCopy.getPsi();
  }

  static void deleteChildRange(CompositeElement parent, PsiElement first, PsiElement last) {
    ASTNode stop = last.getNode().getTreeNext();
    parent.removeRange(first.getNode(), stop);
  }

  public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) throws IncorrectOperationException {
    return addRangeAfter(this, first, last, anchor);
  }
}
