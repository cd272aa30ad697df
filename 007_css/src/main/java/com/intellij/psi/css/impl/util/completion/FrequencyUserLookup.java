/*
 * Frequency lookup: it inherits the default value "0" and the suffix wiring of the angle lookup
 * and swaps in hz and khz, so its template inserts "0hz".
 */
package com.intellij.psi.css.impl.util.completion;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Lookup for frequency values.
 */
public class FrequencyUserLookup extends AngleUserLookup {
  @NonNls public static final String[] FREQUENCY_SUFFIXES = {"hz", "khz"};

  public String getPresentation() {
    return "frequency";
  }

  String getDefaultSuffix() {
    return FREQUENCY_SUFFIXES[0];
  }

  String[] getSuffices() {
    return FREQUENCY_SUFFIXES;
  }

  public static boolean isFrequencySuffix(@NotNull String suffix) {
    // Lowercased first, so "kHz" matches.
    return Arrays.asList(FREQUENCY_SUFFIXES).contains(suffix.toLowerCase());
  }
}
