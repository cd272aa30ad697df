// Stand-in for the IDE platform's interface of this name: only the members this project calls.
package com.intellij.lang;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public interface LanguageCodeInsightActionHandler extends CodeInsightActionHandler {
  boolean isValidFor(Editor editor, PsiFile file);
}
