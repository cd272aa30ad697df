// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The import optimizer the descriptor registers for a language:
// <lang.importOptimizer language="..." implementationClass="..."/>.
package com.intellij.lang;

public class LanguageImportStatements extends LanguageExtension<ImportOptimizer> {
  public static final LanguageImportStatements INSTANCE = new LanguageImportStatements();

  private LanguageImportStatements() {
    super("com.intellij.lang.importOptimizer");
  }
}
