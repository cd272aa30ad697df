// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor.markup;

public class HighlighterLayer {
  public static final int SYNTAX = 1000;
  public static final int ADDITIONAL_SYNTAX = 2000;
  public static final int GUARDED_BLOCKS = 3000;
  public static final int WEAK_WARNING = 3750;
  public static final int WARNING = 4000;
  public static final int ERROR = 5000;
  public static final int SELECTION = 6000;
}
