// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The spell-checking strategies the descriptor registers for a language:
// <spellchecker.support language="..." implementationClass="..."/>.
package com.intellij.spellchecker;

import com.intellij.lang.LanguageExtension;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;

public class LanguageSpellchecking extends LanguageExtension<SpellcheckingStrategy> {
  public static final LanguageSpellchecking INSTANCE = new LanguageSpellchecking();

  private LanguageSpellchecking() {
    super("com.intellij.spellchecker.support");
  }
}
