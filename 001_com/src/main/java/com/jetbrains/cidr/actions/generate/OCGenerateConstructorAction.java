/*
 * Gives the code action that generates an initializer. It hands both running the action and
 * deciding where it is offered to one shared OCGenerateConstructorHandler.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class OCGenerateConstructorAction extends CodeInsightAction {
  /**
   * A single handler instance is reused for every invocation and for every availability check.
   */
  private static final OCGenerateConstructorHandler HANDLER = new OCGenerateConstructorHandler();

  @Override
  protected CodeInsightActionHandler getHandler() {
    return HANDLER;
  }

  @Override
  protected boolean isValidForFile(Project project, Editor editor, PsiFile file) {
    //noinspection unchecked
    return HANDLER.isValidFor(editor, file);
  }
}
