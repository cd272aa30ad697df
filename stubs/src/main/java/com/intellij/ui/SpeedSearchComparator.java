// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Whether an item's text matches the typed prefix: it starts with it, ignoring case unless asked.
package com.intellij.ui;

public class SpeedSearchComparator {
  private final boolean myCaseSensitive;

  /**
   * Only a prefix match here, and matchFromTheBeginning is ignored; the platform also matches word
   * fragments.
   */
  public SpeedSearchComparator(boolean matchFromTheBeginning, boolean caseSensitive) {
    myCaseSensitive = caseSensitive;
  }

  public boolean matchingFragments(String pattern, String text) {
    return text != null && (myCaseSensitive ? text.startsWith(pattern) : text.toLowerCase().startsWith(pattern.toLowerCase()));
  }
}
