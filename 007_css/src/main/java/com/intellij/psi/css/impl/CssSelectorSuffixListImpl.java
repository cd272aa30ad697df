/*
 * Collects the suffix nodes of a simple selector.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssSelectorSuffix;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes, ids, pseudo classes and attributes after a simple selector's tag name.
 */
final class CssSelectorSuffixListImpl extends CssElementImpl {
  CssSelectorSuffixListImpl() {
    super(CssElementTypes.CSS_SELECTOR_SUFFIX_LIST);
  }

  public CssSelectorSuffix[] getSelectorSuffixes() {
    List<CssSelectorSuffix> result = new ArrayList<CssSelectorSuffix>();
    // Children are picked by class, not by element type, so whitespace and tokens between the
    // suffixes are skipped and each child implementing CssSelectorSuffix is kept in source order;
    // with none, the result is an empty array.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof CssSelectorSuffix) result.add((CssSelectorSuffix)child);
    }
    return result.toArray(new CssSelectorSuffix[result.size()]);
  }
}
