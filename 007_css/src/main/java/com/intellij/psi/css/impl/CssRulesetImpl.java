/*
 * PSI node of a ruleset. The selector list and the declaration block are looked up by child type
 * on each call and are not stored.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSelectorList;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A ruleset: its selector list and its declaration block.
 */
final class CssRulesetImpl extends CssElementImpl implements CssRuleset {
  CssRulesetImpl() {
    super(CssElementTypes.CSS_RULESET);
  }

  public CssSelectorList getSelectorList() {
    return PsiTreeUtil.getChildOfType(this, CssSelectorList.class);
  }

  public CssSelector[] getSelectors() {
    CssSelectorList list = getSelectorList();
    // A ruleset without a selector list gives a fresh empty array, never null.
    return list == null ? new CssSelector[0] : list.getSelectors();
  }

  public CssBlock getBlock() {
    // Null when there is no block child.
    return PsiTreeUtil.getChildOfType(this, CssBlock.class);
  }

  /** The selector list as written, on one line. */
  public String getPresentableText() {
    CssSelectorList list = getSelectorList();
    // Runs of whitespace become one space and the ends are trimmed, so "h1,\n  h2" gives "h1, h2";
    // with no selector list the text is empty.
    return list == null ? "" : list.getText().replaceAll("\\s+", " ").trim();
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // CSS visitors get visitCssRuleset; any other visitor gets visitElement.
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssRuleset(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
