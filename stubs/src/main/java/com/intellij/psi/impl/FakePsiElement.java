// Stand-in for the IDE platform's class of this name: a PSI element with no node of its own, that
// stands for something outside the tree (e.g. a symbol) under the parent it names.
package com.intellij.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;

public abstract class FakePsiElement extends UserDataHolderBase implements PsiElement, NavigationItem {
  public ASTNode getNode() {
    return null;
  }

  public abstract PsiElement getParent();

  public Language getLanguage() {
    return getParent().getLanguage();
  }

  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  public PsiElement getFirstChild() {
    return null;
  }

  public PsiElement getLastChild() {
    return null;
  }

  public PsiElement getNextSibling() {
    return null;
  }

  public PsiElement getPrevSibling() {
    return null;
  }

  public TextRange getTextRange() {
    return null;
  }

  public int getStartOffsetInParent() {
    return 0;
  }

  public int getTextLength() {
    return 0;
  }

  public int getTextOffset() {
    return 0;
  }

  public String getText() {
    return null;
  }

  public PsiElement findElementAt(int offset) {
    return null;
  }

  public boolean canNavigate() {
    return canNavigateToSource();
  }
}
