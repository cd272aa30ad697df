// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public class SelectWordUtil {
  /**
   * Adds the range of the word (letters, digits, '_' and '$') at the cursor, or ending at it; with
   * camel humps, first the hump of the word the cursor is in ("Word" of "addWordSelection") when the
   * word has several.
   */
  public static void addWordSelection(boolean camel, CharSequence editorText, int cursorOffset, List<TextRange> ranges) {
    int start = cursorOffset, end = cursorOffset;
    while (start > 0 && isWordPart(editorText.charAt(start - 1))) start--;
    while (end < editorText.length() && isWordPart(editorText.charAt(end))) end++;
    if (start == end) return;
    if (camel) {
      int humpStart = cursorOffset < end ? cursorOffset : cursorOffset - 1;
      while (humpStart > start && !isHumpStart(editorText, humpStart)) humpStart--;
      int humpEnd = humpStart + 1;
      while (humpEnd < end && !isHumpStart(editorText, humpEnd)) humpEnd++;
      if (humpStart > start || humpEnd < end) ranges.add(new TextRange(humpStart, humpEnd));
    }
    ranges.add(new TextRange(start, end));
  }

  private static boolean isWordPart(char c) {
    return Character.isJavaIdentifierPart(c);
  }

  /** An upper-case letter after a lower-case one or a digit, a letter after a digit or '_', or a digit after a letter. */
  private static boolean isHumpStart(CharSequence text, int offset) {
    char prev = text.charAt(offset - 1), c = text.charAt(offset);
    if (Character.isUpperCase(c)) return Character.isLowerCase(prev) || Character.isDigit(prev);
    if (Character.isLetter(c)) return prev == '_' || Character.isDigit(prev);
    return Character.isDigit(c) && Character.isLetter(prev);
  }
}
