// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The tokens of an editor's text, as its file type's syntax highlighter lexes them.
package com.intellij.openapi.editor.highlighter;

public interface EditorHighlighter {
  /** The tokens from the one at the offset on. */
  HighlighterIterator createIterator(int startOffset);
}
