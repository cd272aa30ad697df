package com.intellij.psi.css;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/**
 * Lets a language built on CSS supply its own property knowledge and fixes.
 */
public abstract class CssElementDescriptorProvider {
  /**
   * Providers are registered under this extension point id.
   */
  public static final ExtensionPointName<CssElementDescriptorProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.css.elementDescriptorProvider");

  /**
   * The languages whose files this provider serves.
   */
  public abstract Language[] getSupportedLanguages();

  /** True when the language's files are plain CSS as far as selectors go. */
  public boolean providesClassicCss() {
    return true;
  }

  /**
   * By default no fixes are offered for an unknown property. Subclasses override this to add their
   * own.
   */
  public LocalQuickFix[] getQuickFixesForUnknownProperty(String propertyName, PsiElement context, boolean isOnTheFly) {
    return LocalQuickFix.EMPTY_ARRAY;
  }
}
