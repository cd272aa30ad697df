// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A document over a string buffer.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.UserDataHolderBase;

public class DocumentImpl extends UserDataHolderBase implements Document {
  private final StringBuilder myText;

  public DocumentImpl(CharSequence text) {
    myText = new StringBuilder(text);
  }

  public String getText() {
    return myText.toString();
  }

  public CharSequence getCharsSequence() {
    return myText;
  }

  public int getLineNumber(int offset) {
    int line = 0;
    // An offset past the end counts every line instead of throwing as the platform does.
    for (int i = 0; i < offset && i < myText.length(); i++) {
      if (myText.charAt(i) == '\n') line++;
    }
    return line;
  }

  public int getLineStartOffset(int line) {
    int offset = 0;
    for (int l = 0; l < line; l++) {
      int next = myText.indexOf("\n", offset);
      // A line past the last gives the text's length here; the platform throws.
      if (next < 0) return myText.length();
      offset = next + 1;
    }
    return offset;
  }

  public int getLineEndOffset(int line) {
    int end = myText.indexOf("\n", getLineStartOffset(line));
    return end < 0 ? myText.length() : end;
  }

  public void insertString(int offset, CharSequence s) {
    change(offset, offset, s);
  }

  public void replaceString(int startOffset, int endOffset, CharSequence s) {
    change(startOffset, endOffset, s);
  }

  public void setText(CharSequence text) {
    change(0, myText.length(), text);
  }

  private final java.util.List<com.intellij.openapi.editor.event.DocumentListener> myListeners =
    new java.util.concurrent.CopyOnWriteArrayList<com.intellij.openapi.editor.event.DocumentListener>();

  public void addDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener) {
    myListeners.add(listener);
  }

  /**
   * Replaces a range and tells the listeners before and after.
   */
  private void change(int start, int end, CharSequence s) {
    com.intellij.openapi.editor.event.DocumentEvent event =
      new com.intellij.openapi.editor.event.DocumentEvent(this, start, myText.substring(start, end), s);
    for (com.intellij.openapi.editor.event.DocumentListener each : myListeners) each.beforeDocumentChange(event);
    // Edits need no write action here, unlike the platform's documents.
    myText.replace(start, end, s.toString());
    for (com.intellij.openapi.editor.event.DocumentListener each : myListeners) each.documentChanged(event);
  }
}
