package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * "url(...)": its value is the string or the bare url inside the parentheses.
 */
final class CssUriImpl extends CssElementImpl implements CssUri {
  CssUriImpl() {
    super(CssElementTypes.CSS_URI);
  }

  public String getValue() {
    // A quoted url gives the unquoted string, an unquoted one the CSS_URL text, and an empty
    // url(...) gives "", never null.
    CssString string = PsiTreeUtil.getChildOfType(this, CssString.class);
    if (string != null) return string.getValue();
    ASTNode url = findChildByType(CssElementTypes.CSS_URL);
    return url == null ? "" : url.getText();
  }
}
