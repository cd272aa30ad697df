/*
 * Implements a function term whose name is its first child token, e.g. "RGB" in "RGB(1, 2, 3)",
 * and whose arguments are its term list child.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * A function term: its name token, '(' , a term list and ')'.
 */
final class CssFunctionImpl extends CssElementImpl implements CssFunction {
  CssFunctionImpl() {
    super(CssElementTypes.CSS_FUNCTION);
  }

  public String getName() {
    return getFirstChildNode().getText();
  }

  public String getFunctionName() {
    // Lowercasing makes "RGB" and "rgb" give the same function name.
    return getName().toLowerCase();
  }

  public CssTermList getTermList() {
    return PsiTreeUtil.getChildOfType(this, CssTermList.class);
  }
}
