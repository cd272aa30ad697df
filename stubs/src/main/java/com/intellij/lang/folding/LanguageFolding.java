// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang.folding;

import com.intellij.lang.LanguageExtension;

public class LanguageFolding extends LanguageExtension<FoldingBuilder> {
  public static final LanguageFolding INSTANCE = new LanguageFolding();

  private LanguageFolding() {
    super("com.intellij.lang.foldingBuilder");
  }
}
