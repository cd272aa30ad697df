/*
 * PSI node of a list of terms. getTerms returns its CSS_TERM children in tree order. CSS visitors
 * reach it through visitCssTermList, and other visitors get visitElement.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

final class CssTermListImpl extends CssElementImpl implements CssTermList {
  CssTermListImpl() {
    super(CssElementTypes.CSS_TERM_LIST);
  }

  public CssTerm[] getTerms() {
    return getChildrenAsPsiElements(TokenSet.create(CssElementTypes.CSS_TERM), CssTerm.class);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssTermList(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
