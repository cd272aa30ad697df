// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Offers the ranges Extend Selection grows through around an element (extension "extendWordSelectionHandler").
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.List;

public interface ExtendWordSelectionHandler {
  com.intellij.openapi.extensions.ExtensionPointName<ExtendWordSelectionHandler> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.extendWordSelectionHandler");

  boolean canSelect(PsiElement e);

  List<TextRange> select(PsiElement e, CharSequence editorText, int cursorOffset, Editor editor);
}
