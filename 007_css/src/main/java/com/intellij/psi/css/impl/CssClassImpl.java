/*
 * Implements the class selector element: its name is the text after the leading period, it cannot
 * be renamed, and it matches a tag by splitting the tag's class attribute on whitespace.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;

/**
 * A class selector ".name": it matches tags whose class attribute lists the name.
 */
final class CssClassImpl extends CssElementImpl implements CssClass {
  CssClassImpl() {
    super(CssElementTypes.CSS_CLASS);
  }

  public String getName() {
    // Drops the first character, so ".note" gives "note".
    return getText().substring(1);
  }

  /** Where its name starts, after the period. */
  public int getTextOffset() {
    return getTextRange().getStartOffset() + 1;
  }

  public PsiElement setName(String name) throws IncorrectOperationException {
    // Renaming always fails with this exception.
    throw new IncorrectOperationException("Can't rename " + getText());
  }

  public boolean isMatch(XmlTag tag, CssResolver resolver) {
    String classes = tag.getAttributeValue("class");
    if (classes == null) return false;
    // Trimming first keeps a leading space from producing an empty first name; e.g. " a  note "
    // splits into "a" and "note", so ".note" matches, and the comparison is case-sensitive.
    for (String name : classes.trim().split("\\s+")) {
      if (name.equals(getName())) return true;
    }
    return false;
  }
}
