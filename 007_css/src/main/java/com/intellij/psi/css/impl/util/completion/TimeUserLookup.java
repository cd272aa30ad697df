/*
 * Time lookup on the angle lookup's wiring, with suffixes ms and s; its template inserts "0ms" by
 * default.
 */
package com.intellij.psi.css.impl.util.completion;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Lookup for time values.
 */
public class TimeUserLookup extends AngleUserLookup {
  @NonNls public static final String[] TIME_SUFFIXES = {"ms", "s"};

  public String getPresentation() {
    return "time";
  }

  String getDefaultSuffix() {
    return TIME_SUFFIXES[0];
  }

  String[] getSuffices() {
    return TIME_SUFFIXES;
  }

  public static boolean isTimeSuffix(@NotNull String suffix) {
    // Case-sensitive, so "MS" does not match.
    return Arrays.asList(TIME_SUFFIXES).contains(suffix);
  }
}
