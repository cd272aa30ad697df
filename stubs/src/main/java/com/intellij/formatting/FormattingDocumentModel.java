// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.formatting;

import com.intellij.openapi.editor.Document;

public interface FormattingDocumentModel {
  Document getDocument();
}
