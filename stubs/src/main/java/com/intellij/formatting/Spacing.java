// Stand-in for the IDE platform's class of this name: only the members this project calls.
// How much whitespace goes between two blocks: spaces when on one line, line feeds otherwise.
package com.intellij.formatting;

public class Spacing {
  private final int myMinSpaces;
  private final int myMaxSpaces;
  private final int myMinLineFeeds;
  private final boolean myKeepLineBreaks;
  private final int myKeepBlankLines;
  private final boolean myReadOnly;

  private Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines, boolean readOnly) {
    myMinSpaces = minSpaces;
    myMaxSpaces = maxSpaces;
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
    myReadOnly = readOnly;
  }

  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines, false);
  }

  public static Spacing getReadOnlySpacing() {
    return new Spacing(0, 0, 0, true, Integer.MAX_VALUE, true);
  }

  public int getMinSpaces() {
    return myMinSpaces;
  }

  public int getMaxSpaces() {
    return myMaxSpaces;
  }

  public int getMinLineFeeds() {
    return myMinLineFeeds;
  }

  public boolean shouldKeepLineFeeds() {
    return myKeepLineBreaks;
  }

  public int getKeepBlankLines() {
    return myKeepBlankLines;
  }

  public boolean isReadOnly() {
    return myReadOnly;
  }

  private com.intellij.openapi.util.TextRange myDependentRange;

  /** A line feed when the text of the range holds one (the range is wrapped), else the spaces. */
  public static Spacing createDependentLFSpacing(int minSpaces, int maxSpaces, com.intellij.openapi.util.TextRange dependentRange,
                                                 boolean keepLineBreaks, int keepBlankLines) {
    Spacing spacing = new Spacing(minSpaces, maxSpaces, 0, keepLineBreaks, keepBlankLines, false);
    spacing.myDependentRange = dependentRange;
    return spacing;
  }

  public com.intellij.openapi.util.TextRange getDependentRange() {
    return myDependentRange;
  }
}
