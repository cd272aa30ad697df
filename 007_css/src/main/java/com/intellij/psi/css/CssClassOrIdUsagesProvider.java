package com.intellij.psi.css;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/**
 * Tells whether a text occurrence of a class or id name, found by the usage search, uses the
 * class or id selector.
 */
public abstract class CssClassOrIdUsagesProvider {
  /**
   * Implementations are registered under this extension point id.
   */
  public static final ExtensionPointName<CssClassOrIdUsagesProvider> EXTENSION_POINT_NAME =
    ExtensionPointName.create("com.intellij.css.classOrIdUsagesProvider");

  /**
   * offsetInCandidate gives where the occurrence lies within candidate.
   */
  public abstract boolean isUsage(PsiElement selectorElement, PsiElement candidate, int offsetInCandidate);
}
