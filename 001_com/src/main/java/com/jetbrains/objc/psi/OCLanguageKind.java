/*
 * Four language kinds, with tests for C++ and Objective-C support, a min that keeps only what both
 * kinds support, and a parser from lowercase names.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum OCLanguageKind {
  C, OBJ_C, CPP, OBJ_CPP;

  public boolean isCpp() {
    return this == CPP || this == OBJ_CPP;
  }

  public boolean isObjC() {
    return this == OBJ_C || this == OBJ_CPP;
  }

  /**
   * Treats each kind as the set of its Objective-C and C++ extensions and returns their
   * intersection: OBJ_CPP with CPP gives CPP, OBJ_CPP with OBJ_C gives OBJ_C.
   */
  @NotNull
  public static OCLanguageKind min(@NotNull OCLanguageKind k1, @NotNull OCLanguageKind k2) {
    // min(C, OBJC) = min(C, CPP) = C, min(OBJC, CPP) = min(OBJCPP, C) = C
    if (k1 == k2) {
      return k1;
    }

    if (k1 == C || k2 == C) {
      return C;
    }
    if (k1 == OBJ_C && k2 == CPP) {
      return C;
    }
    if (k2 == OBJ_C && k1 == CPP) {
      return C;
    }

    if (k1 == OBJ_C && k2 == OBJ_CPP) {
      return OBJ_C;
    }

    if (k2 == OBJ_C && k1 == OBJ_CPP) {
      return OBJ_C;
    }

    if (k1 == CPP && k2 == OBJ_CPP) {
      return CPP;
    }

    if (k2 == CPP && k1 == OBJ_CPP) {
      return CPP;
    }
    return k1;
  }

  /**
   * Matches only these exact lowercase strings; any other text, including null, gives null.
   */
  @Nullable
  public static OCLanguageKind fromString(String lang) {
    if ("objective-c".equals(lang)) {
      return OBJ_C;
    } else if ("objective-c++".equals(lang)) {
      return OBJ_CPP;
    } else if ("c".equals(lang)) {
      return C;
    } else if ("c++".equals(lang)) {
      return CPP;
    } else {
      return null;
    }
  }
}
