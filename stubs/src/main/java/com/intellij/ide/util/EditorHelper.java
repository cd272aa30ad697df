// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class EditorHelper {
  /** Opens the element's file at the element and gives the editor, as the editor manager opens it. */
  public static Editor openInEditor(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null || file.getVirtualFile() == null) return null;
    FileEditorManager manager = FileEditorManager.getInstance(element.getProject());
    manager.openEditor(new OpenFileDescriptor(element.getProject(), file.getVirtualFile(), element.getTextOffset()), true);
    return manager.getSelectedTextEditor();
  }
}
