/*
 * PSI node of an @import rule. getUriString prefers a url(...) child and falls back to a quoted
 * string child, giving null when neither exists; for @import "a.css" screen it returns a.css.
 * getMediumList returns the media list child or null, and accept sends CSS visitors to
 * visitCssImport.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssMediumList;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

final class CssImportImpl extends CssElementImpl implements CssImport {
  CssImportImpl() {
    super(CssElementTypes.CSS_IMPORT);
  }

  public String getUriString() {
    CssUri uri = PsiTreeUtil.getChildOfType(this, CssUri.class);
    if (uri != null) return uri.getValue();
    CssString string = PsiTreeUtil.getChildOfType(this, CssString.class);
    return string == null ? null : string.getValue();
  }

  public CssMediumList getMediumList() {
    return PsiTreeUtil.getChildOfType(this, CssMediumList.class);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssImport(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
