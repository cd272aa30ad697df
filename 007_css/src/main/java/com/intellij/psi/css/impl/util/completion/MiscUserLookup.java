package com.intellij.psi.css.impl.util.completion;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Lookup for the other units: resolutions, and the flex fraction of grid tracks ("1fr").
 */
public class MiscUserLookup extends AngleUserLookup {
  /**
   * "dpi" comes first, so it is the default suffix.
   */
  @NonNls public static final String[] MISC_SUFFIXES = {"dpi", "dpcm", "dppx", "fr"};

  public String getPresentation() {
    // All four suffixes share this presentation, "fr" included.
    return "resolution";
  }

  String getDefaultSuffix() {
    return MISC_SUFFIXES[0];
  }

  String[] getSuffices() {
    return MISC_SUFFIXES;
  }

  public static boolean isMiscSuffix(@NotNull String suffix) {
    return Arrays.asList(MISC_SUFFIXES).contains(suffix);
  }
}
