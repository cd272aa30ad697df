// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang;

public class LanguageStructureViewBuilder extends LanguageExtension<PsiStructureViewFactory> {
  public static final LanguageStructureViewBuilder INSTANCE = new LanguageStructureViewBuilder();

  private LanguageStructureViewBuilder() {
    super("com.intellij.lang.psiStructureViewFactory");
  }
}
