// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A context of live templates (<liveTemplateContext>): a template applies where one of the contexts
// its <context> options turn on says the place is in it.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiFile;

public abstract class TemplateContextType {
  private final String myContextId;

  /**
   * The presentable name is dropped in this stub; the platform keeps it for display.
   */
  protected TemplateContextType(String id, String presentableName) {
    myContextId = id;
  }

  public String getContextId() {
    return myContextId;
  }

  public abstract boolean isInContext(PsiFile file, int offset);
}
