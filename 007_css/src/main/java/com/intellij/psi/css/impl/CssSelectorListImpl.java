/*
 * PSI node that holds a ruleset's selectors; getSelectors returns its CSS_SELECTOR children in
 * tree order, and CssRulesetImpl.getSelectors passes them on.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSelectorList;
import com.intellij.psi.tree.TokenSet;

final class CssSelectorListImpl extends CssElementImpl implements CssSelectorList {
  CssSelectorListImpl() {
    super(CssElementTypes.CSS_SELECTOR_LIST);
  }

  public CssSelector[] getSelectors() {
    return getChildrenAsPsiElements(TokenSet.create(CssElementTypes.CSS_SELECTOR), CssSelector.class);
  }
}
