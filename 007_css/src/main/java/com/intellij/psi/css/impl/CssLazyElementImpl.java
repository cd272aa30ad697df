package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElement;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the CSS elements whose contents are parsed from their text when first needed: the
 * stylesheet and the declaration block.
 */
public class CssLazyElementImpl extends LazyParseablePsiElement implements CssElement {
  public CssLazyElementImpl(ILazyParseableElementType type, CharSequence text) {
    super(type, text);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // CSS visitors only get the generic visitCssElement here; subclasses such as the stylesheet
    // override accept for their own visit method.
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssElement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
