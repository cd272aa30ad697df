// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor.event;

public interface DocumentListener {
  void beforeDocumentChange(DocumentEvent event);

  void documentChanged(DocumentEvent event);
}
