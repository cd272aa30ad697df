// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface ASTNode extends UserDataHolder {
  IElementType getElementType();

  String getText();

  CharSequence getChars();

  int getStartOffset();

  int getTextLength();

  TextRange getTextRange();

  ASTNode getTreeParent();

  ASTNode getFirstChildNode();

  ASTNode getLastChildNode();

  ASTNode getTreeNext();

  ASTNode getTreePrev();

  ASTNode[] getChildren(TokenSet filter);

  ASTNode findChildByType(IElementType type);

  PsiElement getPsi();

  default void addChild(ASTNode child, ASTNode anchorBefore) {
    throw new UnsupportedOperationException("Can't add to " + this);
  }

  default void removeChild(ASTNode child) {
    throw new UnsupportedOperationException("Can't remove from " + this);
  }

  default <T extends PsiElement> T getPsi(Class<T> clazz) {
    PsiElement psi = getPsi();
    return clazz.isInstance(psi) ? clazz.cast(psi) : null;
  }

  default void removeRange(ASTNode first, ASTNode firstWhichStayInTree) {
    throw new UnsupportedOperationException("Can't remove from " + this);
  }
}
