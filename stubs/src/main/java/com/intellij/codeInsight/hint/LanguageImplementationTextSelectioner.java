// Stand-in for the IDE platform's class of this name: the selectioner registered for a language
// (<lang.implementationTextSelectioner language="..." implementationClass="..."/>), else the
// platform's default one.
package com.intellij.codeInsight.hint;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;

public class LanguageImplementationTextSelectioner extends LanguageExtension<ImplementationTextSelectioner> {
  public static final LanguageImplementationTextSelectioner INSTANCE = new LanguageImplementationTextSelectioner();

  private LanguageImplementationTextSelectioner() {
    super("com.intellij.lang.implementationTextSelectioner");
  }

  public ImplementationTextSelectioner forLanguage(Language language) {
    ImplementationTextSelectioner selectioner = super.forLanguage(language);
    return selectioner != null ? selectioner : new DefaultImplementationTextSelectioner();
  }
}
