// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Moves the caret to the next or previous parameter of a call the editor shows (Tab, Shift+Tab).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public interface TemplateParameterTraversalPolicy {
  com.intellij.openapi.extensions.ExtensionPointName<TemplateParameterTraversalPolicy> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.templateParameterTraversalPolicy");

  boolean isValidForFile(Editor editor, PsiFile file);

  void invoke(Editor editor, PsiFile file, boolean next);
}
