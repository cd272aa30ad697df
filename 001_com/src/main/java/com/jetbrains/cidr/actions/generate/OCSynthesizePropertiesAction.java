/*
 * Exposes the property-synthesis generator as an editor action; one static handler serves every
 * invocation and also decides whether the action is enabled.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class OCSynthesizePropertiesAction extends CodeInsightAction {
  private final static OCSynthesizePropertiesHandler HANDLER = new OCSynthesizePropertiesHandler();

  @Override
  protected CodeInsightActionHandler getHandler() {
    return HANDLER;
  }

  @Override
  protected boolean isValidForFile(Project project, Editor editor, PsiFile file) {
    // Availability depends only on the editor and file; the project argument is not consulted.
    return HANDLER.isValidFor(editor, file);
  }
}
