// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang;

public class LanguageParserDefinitions extends LanguageExtension<ParserDefinition> {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  private LanguageParserDefinitions() {
    super("com.intellij.lang.parserDefinition");
    registerDefault("HTML", "com.intellij.lang.html.HTMLParserDefinition");
  }
}
