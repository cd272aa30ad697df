// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A node of the syntax tree: linked to its parent and siblings; offsets are computed from the text lengths.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public abstract class TreeElement extends UserDataHolderBase implements ASTNode {
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;

  public CompositeElement getTreeParent() {
    return myParent;
  }

  public TreeElement getTreeNext() {
    return myNext;
  }

  public TreeElement getTreePrev() {
    return myPrev;
  }

  public TreeElement getFirstChildNode() {
    return null;
  }

  public TreeElement getLastChildNode() {
    return null;
  }

  public ASTNode[] getChildren(TokenSet filter) {
    return new ASTNode[0];
  }

  public ASTNode findChildByType(IElementType type) {
    return null;
  }

  public CharSequence getChars() {
    return getText();
  }

  public int getStartOffset() {
    int offset = 0;
    for (TreeElement node = this; node.myParent != null; node = node.myParent) {
      for (TreeElement prev = node.myPrev; prev != null; prev = prev.myPrev) offset += prev.getTextLength();
    }
    return offset;
  }

  public int getTextLength() {
    return getText().length();
  }

  public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  public PsiElement getPsi() {
    return this instanceof PsiElement ? (PsiElement)this : null;
  }

  /** Takes this node out of its parent. */
  public void rawRemove() {
    if (myParent != null) {
      if (myParent.myFirstChild == this) myParent.myFirstChild = myNext;
      if (myParent.myLastChild == this) myParent.myLastChild = myPrev;
    }
    if (myPrev != null) myPrev.myNext = myNext;
    if (myNext != null) myNext.myPrev = myPrev;
    myParent = null;
    myNext = null;
    myPrev = null;
  }

  /** A detached copy of this node and its subtree, made through the language's tree factory. */
  public abstract TreeElement copyElement();

  public String toString() {
    return getElementType().toString();
  }
}
