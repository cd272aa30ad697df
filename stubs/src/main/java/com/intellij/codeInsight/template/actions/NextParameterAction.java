// Stand-in for the IDE platform's action Next Parameter (and, made with false, Previous Parameter):
// moves the caret to the next (previous) parameter of the call around it, as the template parameter
// traversal policy registered for the file (<templateParameterTraversalPolicy>) says.
package com.intellij.codeInsight.template.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.codeInsight.completion.TemplateParameterTraversalPolicy;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class NextParameterAction extends CodeInsightAction {
  private final boolean myNext;
  private TemplateParameterTraversalPolicy myPolicy;

  public NextParameterAction() {
    this(true);
  }

  protected NextParameterAction(boolean next) {
    myNext = next;
  }

  @Override
  protected boolean isValidForFile(Project project, Editor editor, PsiFile file) {
    for (TemplateParameterTraversalPolicy policy : TemplateParameterTraversalPolicy.EP_NAME.getExtensionList()) {
      if (policy.isValidForFile(editor, file)) {
        myPolicy = policy;
        return true;
      }
    }
    return false;
  }

  @Override
  protected CodeInsightActionHandler getHandler() {
    return new CodeInsightActionHandler() {
      public void invoke(Project project, Editor editor, PsiFile file) {
        myPolicy.invoke(editor, file, myNext);
      }

      public boolean startInWriteAction() {
        return false;
      }
    };
  }

  /** Previous Parameter. */
  public static class Previous extends NextParameterAction {
    public Previous() {
      super(false);
    }
  }
}
