// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

public interface FormattingModel {
  Block getRootBlock();

  FormattingDocumentModel getDocumentModel();

  TextRange replaceWhiteSpace(TextRange textRange, String whiteSpace);

  TextRange shiftIndentInsideRange(TextRange range, int indent);

  void commitChanges();
}
