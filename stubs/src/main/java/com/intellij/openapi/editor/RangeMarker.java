// Stand-in for the IDE platform's interface of this name: only the members this project calls.
package com.intellij.openapi.editor;

public interface RangeMarker {
  int getStartOffset();

  int getEndOffset();
}
