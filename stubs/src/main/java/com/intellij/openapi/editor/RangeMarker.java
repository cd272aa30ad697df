// Stand-in for the IDE platform's interface of this name: only the members this project calls.
// A range of a document (the stand-in's ranges do not follow later edits).
package com.intellij.openapi.editor;

public interface RangeMarker {
  int getStartOffset();

  int getEndOffset();
}
