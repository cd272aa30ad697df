// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang.annotation;

public class HighlightSeverity {
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION");
  private final String myName;

  private HighlightSeverity(String name) {
    myName = name;
  }

  public String toString() {
    return myName;
  }

  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING");
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR");
}
