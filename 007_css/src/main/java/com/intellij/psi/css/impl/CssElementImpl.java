package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElement;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the CSS composite elements. Subclasses that cache values computed from their children
 * call checkIfCached() first; the cache is rebuilt by initCache() whenever the text changed.
 */
public class CssElementImpl extends CompositePsiElement implements CssElement {
  /**
   * The text the cache was last built from. It is null until then, so the first check always
   * builds.
   */
  private String myCachedText;

  public CssElementImpl(IElementType type) {
    super(type);
  }

  protected void checkIfCached() {
    String text = getText();
    // The whole text is compared, so any change to the text rebuilds the cache, and getText runs
    // on every check.
    if (!text.equals(myCachedText)) {
      myCachedText = text;
      initCache();
    }
  }

  /**
   * Subclasses fill their cached fields here. The base class caches nothing.
   */
  protected void initCache() {
  }

  protected PsiElement getChildOfType(Class<? extends PsiElement> aClass) {
    return PsiTreeUtil.getChildOfType(this, aClass);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // A CSS visitor gets visitCssElement, while any other visitor sees a plain element.
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssElement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
