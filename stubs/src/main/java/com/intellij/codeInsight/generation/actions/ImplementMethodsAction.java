// Stand-in for the IDE platform's action Code → Implement Methods.
package com.intellij.codeInsight.generation.actions;

import com.intellij.lang.CodeInsightActions;

public class ImplementMethodsAction extends LanguageHandlerAction {
  public ImplementMethodsAction() {
    super(CodeInsightActions.IMPLEMENT_METHOD);
  }
}
