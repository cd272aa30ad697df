// Stand-in for the IDE platform's action Code → Override Methods.
package com.intellij.codeInsight.generation.actions;

import com.intellij.lang.CodeInsightActions;

public class OverrideMethodsAction extends LanguageHandlerAction {
  public OverrideMethodsAction() {
    super(CodeInsightActions.OVERRIDE_METHOD);
  }
}
