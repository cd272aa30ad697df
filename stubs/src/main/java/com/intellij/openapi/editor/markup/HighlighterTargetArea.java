// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor.markup;

public enum HighlighterTargetArea {
  EXACT_RANGE,
  LINES_IN_RANGE
}
