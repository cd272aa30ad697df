// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeHighlighting;

public class HighlightDisplayLevel {
  public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel("ERROR");
  public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel("WARNING");
  private final String myName;

  private HighlightDisplayLevel(String name) {
    myName = name;
  }

  public String toString() {
    return myName;
  }
  public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel("WEAK_WARNING");
  public static final HighlightDisplayLevel TYPO = new HighlightDisplayLevel("TYPO");
}
