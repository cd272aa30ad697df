/*
 * PSI node of one selector: its simple selectors are its children of type CSS_SIMPLE_SELECTOR,
 * returned in tree order. CSS visitors reach it through visitCssSelector, and other visitors get
 * visitElement.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

final class CssSelectorImpl extends CssElementImpl implements CssSelector {
  CssSelectorImpl() {
    super(CssElementTypes.CSS_SELECTOR);
  }

  public CssSimpleSelector[] getSimpleSelectors() {
    return getChildrenAsPsiElements(TokenSet.create(CssElementTypes.CSS_SIMPLE_SELECTOR), CssSimpleSelector.class);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssSelector(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
