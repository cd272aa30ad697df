package com.jetbrains.objc.lang;

import com.intellij.lang.Language;

/**
 * The one language of .h, .m, .mm, .c and .cpp files; OCLanguageKind tells the dialects apart.
 */
public class OCLanguage extends Language {
  /**
   * The only instance, since the constructor is private, so the language can be compared by
   * identity.
   */
  private static final OCLanguage INSTANCE = new OCLanguage();

  private OCLanguage() {
    super("ObjectiveC");
  }

  public static OCLanguage getInstance() {
    return INSTANCE;
  }

  @Override
  public String getDisplayName() {
    return "Objective-C";
  }
}
