package com.jetbrains.objc.lang;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A punctuator token; its name is its spelling. Some punctuators have a C++ alternative keyword
 * ("and" for "&&", "bitor" for "|"), by which findByKeyword finds them.
 */
public class OCPunctuatorElementType extends OCElementType {
  /**
   * Shared by every punctuator's constructor, and guarded by locking on itself.
   */
  private static final Map<String, OCPunctuatorElementType> ourByKeyword = new HashMap<String, OCPunctuatorElementType>();

  @Nullable private final String myAlternativeKeyword;

  public OCPunctuatorElementType(@NotNull String text) {
    this(text, null);
  }

  public OCPunctuatorElementType(@NotNull String text, @Nullable String alternativeKeyword) {
    super(text);
    myAlternativeKeyword = alternativeKeyword;
    if (alternativeKeyword != null) {
      synchronized (ourByKeyword) {
        // A later punctuator with the same alternative keyword replaces the earlier one.
        ourByKeyword.put(alternativeKeyword, this);
      }
    }
  }

  @Nullable
  public String getAlternativeKeyword() {
    return myAlternativeKeyword;
  }

  @Nullable
  public static OCPunctuatorElementType findByKeyword(String keyword) {
    // The punctuators register themselves when OCTokenTypes is initialized.
    OCTokenTypes.LPAR.getName();
    synchronized (ourByKeyword) {
      return ourByKeyword.get(keyword);
    }
  }
}
