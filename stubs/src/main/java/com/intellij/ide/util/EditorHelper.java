// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Opens the file of an element in an editor (here one without a window over its document) with
// the caret at the element.
package com.intellij.ide.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class EditorHelper {
  public static Editor openInEditor(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    Editor editor = new EditorImpl(PsiDocumentManager.getInstance(element.getProject()).getDocument(file), element.getProject());
    editor.getCaretModel().moveToOffset(element.getTextOffset());
    return editor;
  }
}
