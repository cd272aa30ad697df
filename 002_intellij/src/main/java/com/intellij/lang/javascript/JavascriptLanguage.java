package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;

/**
 * The JavaScript language; its dialects are child languages of it.
 */
public class JavascriptLanguage extends Language {
  /** The options of plain JavaScript: the syntax of JavaScript 1.5 with const. */
  public static final DialectOptionHolder DIALECT_OPTION_HOLDER = new DialectOptionHolder(false, JSLanguageFeature.CONST_DEFINITIONS);
  /**
   * Obtained through Language.findInstance rather than new, so every use shares the one registered
   * language object.
   */
  public static final JavascriptLanguage INSTANCE = Language.findInstance(JavascriptLanguage.class);

  public JavascriptLanguage() {
    super("JavaScript");
  }
}
