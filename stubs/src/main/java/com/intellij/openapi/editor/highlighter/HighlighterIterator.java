// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Walks the tokens of an editor's highlighter from an offset.
package com.intellij.openapi.editor.highlighter;

import com.intellij.psi.tree.IElementType;

public interface HighlighterIterator {
  int getStart();

  int getEnd();

  IElementType getTokenType();

  void advance();

  boolean atEnd();
}
