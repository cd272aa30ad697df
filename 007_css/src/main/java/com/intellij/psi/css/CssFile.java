package com.intellij.psi.css;

import com.intellij.psi.PsiFile;

/**
 * A CSS file; its tree holds one stylesheet.
 */
public interface CssFile extends PsiFile {
  /**
   * The single stylesheet, which holds the file's imports and rulesets.
   */
  CssStylesheet getStylesheet();

  /** True for dialects whose blocks go by indent instead of braces; plain CSS is not. */
  boolean isIndentBased();
}
