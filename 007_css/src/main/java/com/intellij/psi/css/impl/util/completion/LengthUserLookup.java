/*
 * Supplies length-unit data to the inherited angle lookup: a bundle message as its presentation,
 * px as the default unit and the whole unit list as suffixes. Instances hold no state, so any
 * LengthUserLookup equals any other.
 */
package com.intellij.psi.css.impl.util.completion;

import com.intellij.psi.css.CssBundle;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class LengthUserLookup extends AngleUserLookup {
    @NonNls
    public static final String PREFERRED_LENGTH_SUFFIX = "px";
    @NonNls
    public static final String[] LENGTH_SUFFIXES= {PREFERRED_LENGTH_SUFFIX, "pt", "em", "ex", "in", "cm", "mm", "pc", "gd", "rem", "vw", "vh", "vm", "ch"};

  public String getPresentation() {
    return CssBundle.message("length.in.lookup");
  }

  String getDefaultSuffix() {
    return PREFERRED_LENGTH_SUFFIX;
  }

  String[] getSuffices() {
    return LENGTH_SUFFIXES;
  }

  /**
   * Matching is exact and case-sensitive, so "PX" or " px" is not a length suffix.
   */
  public static boolean isLengthSuffix(@NotNull String suffix) {
    return Arrays.asList(LENGTH_SUFFIXES).contains(suffix);
  }

  public boolean equals(Object obj) {
    return obj instanceof LengthUserLookup;
  }

  public int hashCode() {
    return LengthUserLookup.class.hashCode();
  }
}
