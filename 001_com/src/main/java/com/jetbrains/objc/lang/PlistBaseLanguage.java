package com.jetbrains.objc.lang;

import com.intellij.lang.Language;

/**
 * The language of property lists, XML or binary, that the plist file type carries.
 */
public class PlistBaseLanguage extends Language {
  /**
   * The only instance, since the constructor is private.
   */
  private static final PlistBaseLanguage INSTANCE = new PlistBaseLanguage();

  private PlistBaseLanguage() {
    super("Plist");
  }

  public static PlistBaseLanguage getInstance() {
    return INSTANCE;
  }
}
