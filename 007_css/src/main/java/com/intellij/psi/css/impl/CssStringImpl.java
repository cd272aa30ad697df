/*
 * PSI node of a quoted string. getValue trims the text and strips its quotes, so '"a.css"' gives
 * a.css. CSS visitors reach it through visitCssString.
 */
package com.intellij.psi.css.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssString;

import org.jetbrains.annotations.NotNull;

final class CssStringImpl extends CssElementImpl implements CssString {
  CssStringImpl() {
    super(CssElementTypes.CSS_STRING);
  }

  /** The text without its quotes. */
  public String getValue() {
    return StringUtil.unquoteString(getText().trim());
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssString(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
