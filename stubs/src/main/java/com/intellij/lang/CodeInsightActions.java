// Stand-in for the IDE platform's class of this name: the language handlers of Code → Implement
// Methods and Override Methods, registered as <codeInsight.implementMethod language=".."
// implementationClass=".."/> and <codeInsight.overrideMethod .../>.
package com.intellij.lang;

public class CodeInsightActions {
  public static final LanguageExtension<LanguageCodeInsightActionHandler> IMPLEMENT_METHOD =
    new LanguageExtension<LanguageCodeInsightActionHandler>("com.intellij.codeInsight.implementMethod");
  public static final LanguageExtension<LanguageCodeInsightActionHandler> OVERRIDE_METHOD =
    new LanguageExtension<LanguageCodeInsightActionHandler>("com.intellij.codeInsight.overrideMethod");
}
