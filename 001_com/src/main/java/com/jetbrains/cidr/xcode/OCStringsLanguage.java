package com.jetbrains.cidr.xcode;

import com.intellij.lang.Language;

/**
 * The language of .strings tables: "key" = "value"; pairs with C comments.
 */
public class OCStringsLanguage extends Language {
  private static final OCStringsLanguage INSTANCE = new OCStringsLanguage();

  /**
   * Private, so every user shares INSTANCE, as the element types do through getInstance.
   */
  private OCStringsLanguage() {
    super("Strings");
  }

  public static OCStringsLanguage getInstance() {
    return INSTANCE;
  }
}
