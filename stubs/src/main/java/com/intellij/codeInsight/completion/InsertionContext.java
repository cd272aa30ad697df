// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The insertion of a chosen variant in an editor: the typed text runs from the start offset to the
// tail offset, which follows the edits of the document (an insertion at the tail goes before it).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentAdapter;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class InsertionContext {
  private final PsiFile myFile;
  private final Editor myEditor;
  private final char myCompletionChar;
  private final int myStartOffset;
  private int myTailOffset;
  private boolean myAddCompletionChar = true;

  public InsertionContext(PsiFile file, Editor editor, char completionChar, int startOffset) {
    this(file, editor, completionChar, startOffset, startOffset);
  }

  public InsertionContext(PsiFile file, Editor editor, char completionChar, int startOffset, int tailOffset) {
    myFile = file;
    myEditor = editor;
    myCompletionChar = completionChar;
    myStartOffset = startOffset;
    myTailOffset = tailOffset;
    if (editor != null) {
      editor.getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        public void documentChanged(DocumentEvent event) {
          int end = event.getOffset() + event.getOldLength();
          if (myTailOffset >= end) myTailOffset += event.getNewLength() - event.getOldLength();
          else if (myTailOffset > event.getOffset()) myTailOffset = event.getOffset() + event.getNewLength();
        }
      });
    }
  }

  public PsiFile getFile() {
    return myFile;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public Document getDocument() {
    return myEditor.getDocument();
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

  public int getTailOffset() {
    return myTailOffset;
  }

  public void setTailOffset(int tailOffset) {
    myTailOffset = tailOffset;
  }

  public void setAddCompletionChar(boolean addCompletionChar) {
    myAddCompletionChar = addCompletionChar;
  }

  /** Whether the typed character that chose the item goes in after it (not for Enter). */
  public boolean shouldAddCompletionChar() {
    return myAddCompletionChar && myCompletionChar != Lookup.NORMAL_SELECT_CHAR;
  }
}
