// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor.event;

public abstract class DocumentAdapter implements DocumentListener {
  public void beforeDocumentChange(DocumentEvent event) {
  }

  public void documentChanged(DocumentEvent event) {
  }
}
