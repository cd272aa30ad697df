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
}
