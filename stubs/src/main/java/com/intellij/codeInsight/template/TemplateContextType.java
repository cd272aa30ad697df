// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.template;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.PsiFile;

public abstract class TemplateContextType {
  private final String myContextId;
  private final String myPresentableName;

  protected TemplateContextType(String id, String presentableName) {
    myContextId = id;
    myPresentableName = presentableName;
  }

  public String getContextId() {
    return myContextId;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  public abstract boolean isInContext(PsiFile file, int offset);

  public abstract boolean isInContext(FileType fileType);

  public SyntaxHighlighter createHighlighter() {
    return null;
  }
}
