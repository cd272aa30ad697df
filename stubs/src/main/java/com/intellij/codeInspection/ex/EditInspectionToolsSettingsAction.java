// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The quick fix that opens the settings of the inspection that reported a problem.
package com.intellij.codeInspection.ex;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;

public class EditInspectionToolsSettingsAction implements IntentionAction {
  private final HighlightDisplayKey myKey;

  public EditInspectionToolsSettingsAction(HighlightDisplayKey key) {
    myKey = key;
  }

  public String getText() {
    return "Edit inspection profile setting of " + myKey;
  }

  public String getFamilyName() {
    return getText();
  }

  public boolean isAvailable(com.intellij.openapi.project.Project project, com.intellij.openapi.editor.Editor editor, com.intellij.psi.PsiFile file) {
    return false;
  }

  /** The inspection settings page has no window here: nothing to open. */
  public void invoke(com.intellij.openapi.project.Project project, com.intellij.openapi.editor.Editor editor, com.intellij.psi.PsiFile file) {
  }

  public boolean startInWriteAction() {
    return false;
  }
}
