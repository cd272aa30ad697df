/*
 * Implements an id selector: the name is the text after '#', renaming always fails, and a tag
 * matches when its id attribute equals the name exactly.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;

/**
 * An id selector "#name": it matches the tag with that id.
 */
final class CssIdSelectorImpl extends CssElementImpl implements CssIdSelector {
  CssIdSelectorImpl() {
    super(CssElementTypes.CSS_ID_SELECTOR);
  }

  public String getName() {
    return getText().substring(1);
  }

  public PsiElement setName(String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("Can't rename " + getText());
  }

  public boolean isMatch(XmlTag tag, CssResolver resolver) {
    // The call is made on the name, so a tag without an id attribute (null) simply fails to match;
    // the comparison is case-sensitive and the id is not trimmed, so id=" main" does not match
    // "#main".
    return getName().equals(tag.getAttributeValue("id"));
  }
}
