package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssMediumList;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * An "@media list { rulesets }" block.
 */
final class CssMediaImpl extends CssElementImpl {
  CssMediaImpl() {
    super(CssElementTypes.CSS_MEDIA);
  }

  public CssRuleset[] getRulesets() {
    // Direct ruleset children only; rulesets nested deeper are not returned.
    return getChildrenAsPsiElements(TokenSet.create(CssElementTypes.CSS_RULESET), CssRuleset.class);
  }

  /** True when the block applies on a screen: its media list is empty or names "screen" or "all". */
  public boolean isScreen() {
    CssMediumList list = PsiTreeUtil.getChildOfType(this, CssMediumList.class);
    // A block with no medium list child applies to every medium, so it counts as screen.
    return list == null || list.isScreen();
  }
}
