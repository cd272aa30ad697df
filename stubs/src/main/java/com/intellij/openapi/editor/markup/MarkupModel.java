// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor.markup;

public interface MarkupModel {
  RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes,
                                       HighlighterTargetArea targetArea);

  void removeAllHighlighters();
}
