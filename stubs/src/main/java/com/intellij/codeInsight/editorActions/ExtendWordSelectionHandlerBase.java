// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

public abstract class ExtendWordSelectionHandlerBase implements ExtendWordSelectionHandler {
  /** The range, and the range grown to whole lines (their indent and the line feed after) when that differs. */
  public static List<TextRange> expandToWholeLine(CharSequence text, TextRange range) {
    List<TextRange> result = new ArrayList<TextRange>();
    result.add(range);
    int start = range.getStartOffset();
    while (start > 0 && (text.charAt(start - 1) == ' ' || text.charAt(start - 1) == '\t')) start--;
    int end = range.getEndOffset();
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    if (end < text.length() && text.charAt(end) == '\n') end++;
    boolean lineStart = start == 0 || text.charAt(start - 1) == '\n';
    if (lineStart && (start != range.getStartOffset() || end != range.getEndOffset())) result.add(new TextRange(start, end));
    return result;
  }
}
