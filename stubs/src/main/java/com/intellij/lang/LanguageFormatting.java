// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang;

import com.intellij.formatting.FormattingModelBuilder;

public class LanguageFormatting extends LanguageExtension<FormattingModelBuilder> {
  public static final LanguageFormatting INSTANCE = new LanguageFormatting();

  private LanguageFormatting() {
    super("com.intellij.lang.formatter");
  }
}
