package com.intellij.psi.css.impl.util.completion;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Lookup for angle values: a number with one of the angle units. Subclasses give other units.
 */
public class AngleUserLookup extends MyUserLookupBase {
  /**
   * The first entry is the default suffix. Subclasses replace the list through getSuffices and
   * getDefaultSuffix.
   */
  @NonNls public static final String[] ANGLE_SUFFIXES = {"deg", "grad", "rad", "turn"};

  public String getPresentation() {
    return "angle";
  }

  String getDefaultValue() {
    return "0";
  }

  String getSuffix() {
    // Subclasses change the inserted suffix by overriding getDefaultSuffix.
    return getDefaultSuffix();
  }

  String getDefaultSuffix() {
    return ANGLE_SUFFIXES[0];
  }

  String[] getSuffices() {
    return ANGLE_SUFFIXES;
  }

  public static boolean isAngleSuffix(@NotNull String suffix) {
    // Case-sensitive, unlike isFrequencySuffix.
    return Arrays.asList(ANGLE_SUFFIXES).contains(suffix);
  }
}
