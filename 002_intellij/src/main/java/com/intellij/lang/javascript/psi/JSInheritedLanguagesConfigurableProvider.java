package com.intellij.lang.javascript.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.JavascriptLanguage;

/**
 * What a language built on JavaScript answers differently from it (its inspections, fixes and
 * formatting), registered for that language; the answers it doesn't give are JavaScript's own.
 */
public abstract class JSInheritedLanguagesConfigurableProvider extends SuperLanguageRedefiner {
  /**
   * The extension point key; an implementation registers under it for the language it serves.
   */
  public static final LanguageExtension<JSInheritedLanguagesConfigurableProvider> INSTANCE =
    new LanguageExtension<JSInheritedLanguagesConfigurableProvider>("JavaScript.inheritedLanguagesConfigurableProvider");

  /**
   * The base language whose answers these redefine, JavaScript for every provider that doesn't
   * override it.
   */
  public Language getLanguage() {
    return JavascriptLanguage.INSTANCE;
  }

  /** Whether a class used by its short name needs an import: JavaScript has no packages to import from. */
  public boolean isNeedToImport() {
    return false;
  }
}
