// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.filters;

public interface Filter {
  /**
   * The link found in a line of output, or null.
   */
  Result applyFilter(String line, int entireLength);

  class Result {
    public final int highlightStartOffset;
    public final int highlightEndOffset;
    public final HyperlinkInfo hyperlinkInfo;

    public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      this.highlightStartOffset = highlightStartOffset;
      this.highlightEndOffset = highlightEndOffset;
      this.hyperlinkInfo = hyperlinkInfo;
    }
  }
}
