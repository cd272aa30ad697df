package com.intellij.psi.css.impl.util.references;

import com.intellij.psi.PsiReference;

/**
 * A reference from CSS text that says itself how to report it when it resolves to nothing.
 */
public interface CssReference extends PsiReference {
  /**
   * The text shown when resolve gives null.
   */
  String getUnresolvedMessage();
}
