package com.intellij.psi.css.index;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;

/**
 * Finds, in the text of a file of its languages, the ids, classes and colors the CSS index keeps.
 */
public abstract class CssIndexProvider {
  /**
   * Providers are registered under this extension point.
   */
  public static final ExtensionPointName<CssIndexProvider> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.css.indexProvider");

  /** Receives each value found: its offset, its kind (a CssIndex.Entry constant) and its text. */
  public interface CssIndexCallback {
    void index(int offset, byte type, @NotNull String value);
  }

  @NotNull
  public abstract Language[] getSupportedLanguages();

  /**
   * Reports each value it finds in the input through the callback, for a language from
   * getSupportedLanguages.
   */
  public abstract void indexValues(@NotNull Language language, @NotNull CharSequence input, @NotNull CssIndexCallback callback);
}
