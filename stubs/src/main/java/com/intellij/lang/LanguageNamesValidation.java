// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The names validator a language registers (<lang.namesValidator language="..."/>).
package com.intellij.lang;

import com.intellij.lang.refactoring.NamesValidator;

public class LanguageNamesValidation extends LanguageExtension<NamesValidator> {
  public static final LanguageNamesValidation INSTANCE = new LanguageNamesValidation();

  private LanguageNamesValidation() {
    super("com.intellij.lang.namesValidator");
  }
}
