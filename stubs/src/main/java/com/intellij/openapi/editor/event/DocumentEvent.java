// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public class DocumentEvent {
  public DocumentEvent(Document document, int offset, CharSequence oldFragment, CharSequence newFragment) {
  }
}
