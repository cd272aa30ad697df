package com.intellij.psi.css.impl;

import com.intellij.lang.Language;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;

/**
 * Base of the CSS token and element types: every one of them belongs to the CSS language.
 */
public class CssElementType extends IElementType {
  public CssElementType(@NonNls String debugName) {
    // Every CSS type resolves to the one registered CSS language instance, so its tokens and nodes
    // share it.
    super(debugName, Language.findInstance(CSSLanguage.class));
  }
}
