// Stand-in for the IDE platform's base of the actions that hand their work to the handler a
// language registers for them (Implement Methods, Override Methods): enabled where the file's
// language has a handler that accepts the editor and the file.
package com.intellij.codeInsight.generation.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class LanguageHandlerAction extends CodeInsightAction {
  private final LanguageExtension<LanguageCodeInsightActionHandler> myExtension;
  private LanguageCodeInsightActionHandler myHandler;

  protected LanguageHandlerAction(LanguageExtension<LanguageCodeInsightActionHandler> extension) {
    myExtension = extension;
  }

  protected boolean isValidForFile(Project project, Editor editor, PsiFile file) {
    // A language may register several handlers (Objective-C classes, C++ classes): the first that
    // accepts the place does the work.
    myHandler = null;
    for (LanguageCodeInsightActionHandler each : myExtension.allForLanguage(file.getLanguage())) {
      if (each.isValidFor(editor, file)) {
        myHandler = each;
        return true;
      }
    }
    return false;
  }

  protected CodeInsightActionHandler getHandler() {
    return myHandler;
  }
}
