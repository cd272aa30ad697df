package com.jetbrains.objc.symbols;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shares the names of symbols: the tables of a project repeat the same identifiers and qualified
 * names many times, so each distinct value is kept once.
 */
public class OCNamesInternary {
  private static final Map<String, String> ourStrings = new HashMap<String, String>();
  private static final Map<OCQualifiedName, OCQualifiedName> ourNames = new HashMap<OCQualifiedName, OCQualifiedName>();

  private OCNamesInternary() {
  }

  @Nullable
  public static String intern(@Nullable String name) {
    if (name == null) return null;
    // HashMap is not thread-safe, so each lookup and insert happens under the map's lock. Entries
    // are never removed, so the maps grow with every distinct name.
    synchronized (ourStrings) {
      String result = ourStrings.get(name);
      if (result == null) {
        ourStrings.put(name, name);
        result = name;
      }
      return result;
    }
  }

  @NotNull
  public static OCQualifiedName intern(@NotNull OCQualifiedName name) {
    synchronized (ourNames) {
      OCQualifiedName result = ourNames.get(name);
      if (result == null) {
        ourNames.put(name, name);
        result = name;
      }
      return result;
    }
  }

  @NotNull
  public static OCQualifiedName getQualifiedName(@Nullable String name) {
    // The string is interned first, so equal names share both the string and the qualified name. A
    // null name gives a name equal to GLOBAL.
    return intern(new OCQualifiedName(null, intern(name)));
  }
}
