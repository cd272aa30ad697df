// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.lookup;

public abstract class CharFilter {
  public enum Result { ADD_TO_PREFIX, SELECT_ITEM_AND_FINISH_LOOKUP, HIDE_LOOKUP }

  /** What the character typed into the open lookup does, or null to leave it to the next filter. */
  public abstract Result acceptChar(char c, int prefixLength, Lookup lookup);
}
