// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public class DocumentEvent {
  private final int myOffset;
  private final int myOldLength;
  private final int myNewLength;

  /**
   * Only the two lengths and the offset are kept; the platform's event also gives the document and
   * both fragments.
   */
  public DocumentEvent(Document document, int offset, CharSequence oldFragment, CharSequence newFragment) {
    myOffset = offset;
    myOldLength = oldFragment.length();
    myNewLength = newFragment.length();
  }

  public int getOffset() {
    return myOffset;
  }

  public int getOldLength() {
    return myOldLength;
  }

  public int getNewLength() {
    return myNewLength;
  }
}
