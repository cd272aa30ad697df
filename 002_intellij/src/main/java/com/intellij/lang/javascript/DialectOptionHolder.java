package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * What a dialect adds to plain JavaScript: the ECMAScript 4 keywords and the newer syntax the
 * parser accepts in it.
 */
public class DialectOptionHolder {
  public final boolean isECMAL4Level;
  /**
   * An EnumSet, so duplicate features collapse and a call with no features leaves the set empty.
   */
  private final Set<JSLanguageFeature> myFeatures = EnumSet.noneOf(JSLanguageFeature.class);

  public DialectOptionHolder(boolean ecmaL4, JSLanguageFeature... features) {
    isECMAL4Level = ecmaL4;
    myFeatures.addAll(Arrays.asList(features));
  }

  public boolean hasFeature(JSLanguageFeature feature) {
    return myFeatures.contains(feature);
  }
}
