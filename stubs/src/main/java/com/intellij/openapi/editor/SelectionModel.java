// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The selected range of an editor's document.
package com.intellij.openapi.editor;

public class SelectionModel {
  private final Editor myEditor;
  private int myStart;
  private int myEnd;

  public SelectionModel(Editor editor) {
    myEditor = editor;
  }

  public boolean hasSelection() {
    return myStart < myEnd;
  }

  public int getSelectionStart() {
    return hasSelection() ? myStart : myEditor.getCaretModel().getOffset();
  }

  public int getSelectionEnd() {
    return hasSelection() ? myEnd : myEditor.getCaretModel().getOffset();
  }

  public void setSelection(int startOffset, int endOffset) {
    myStart = startOffset;
    myEnd = endOffset;
  }

  public void removeSelection() {
    myStart = myEnd = 0;
  }

  /** Selects the caret's line with its line break. */
  public void selectLineAtCaret() {
    Document document = myEditor.getDocument();
    int line = document.getLineNumber(myEditor.getCaretModel().getOffset());
    setSelection(document.getLineStartOffset(line), Math.min(document.getLineEndOffset(line) + 1, document.getText().length()));
  }
}
