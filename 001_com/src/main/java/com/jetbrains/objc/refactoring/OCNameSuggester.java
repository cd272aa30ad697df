package com.jetbrains.objc.refactoring;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCNameSuggester {
  private OCNameSuggester() {
  }

  /**
   * The instance variable a compiler from clang 4 on declares for a property: "_name".
   */
  @NotNull
  public static String getClang4ImplicitIvarName(@NotNull String propertyName) {
    return "_" + propertyName;
  }

  /**
   * The property whose implicit instance variable has the name: "_name" gives "name"; null for a
   * name without the leading underscore.
   */
  @Nullable
  public static String getClang4PropertyName(@NotNull String ivarName) {
    return ivarName.startsWith("_") && ivarName.length() > 1 ? ivarName.substring(1) : null;
  }
}
