// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang;

public class LanguageASTFactory extends LanguageExtension<ASTFactory> {
  public static final LanguageASTFactory INSTANCE = new LanguageASTFactory();

  private LanguageASTFactory() {
    super("com.intellij.lang.ast.factory");
    registerDefault("XML", "com.intellij.psi.impl.source.tree.XmlASTFactory");
  }
}
