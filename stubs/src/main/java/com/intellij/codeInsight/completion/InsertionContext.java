// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class InsertionContext {
  private final PsiFile myFile;
  private final Editor myEditor;
  private final char myCompletionChar;
  private final int myStartOffset;

  public InsertionContext(PsiFile file, Editor editor, char completionChar, int startOffset) {
    myFile = file;
    myEditor = editor;
    myCompletionChar = completionChar;
    myStartOffset = startOffset;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public Project getProject() {
    return myFile.getProject();
  }

  public char getCompletionChar() {
    return myCompletionChar;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public void setAddCompletionChar(boolean addCompletionChar) {
  }
}
