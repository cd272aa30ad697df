// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.UserDataHolder;

public interface Document extends UserDataHolder {
  String getText();

  CharSequence getCharsSequence();

  default int getTextLength() {
    return getCharsSequence().length();
  }

  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  void insertString(int offset, CharSequence s);

  void replaceString(int startOffset, int endOffset, CharSequence s);

  void setText(CharSequence text);

  void addDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener);

  /**
   * These markers keep the offsets they were given and don't move when the text changes, unlike
   * the platform's, which follow edits.
   */
  default RangeMarker createRangeMarker(final int startOffset, final int endOffset) {
    return new RangeMarker() {
      public int getStartOffset() {
        return startOffset;
      }

      public int getEndOffset() {
        return endOffset;
      }
    };
  }

  default RangeMarker createRangeMarker(com.intellij.openapi.util.TextRange range) {
    return createRangeMarker(range.getStartOffset(), range.getEndOffset());
  }
}
