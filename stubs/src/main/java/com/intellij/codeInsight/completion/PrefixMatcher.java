// Stand-in for the IDE platform's class of this name: the typed prefix that variants must start with.
package com.intellij.codeInsight.completion;

public class PrefixMatcher {
  private final String myPrefix;

  public PrefixMatcher(String prefix) {
    myPrefix = prefix;
  }

  public String getPrefix() {
    return myPrefix;
  }

  public boolean prefixMatches(String name) {
    return name.toLowerCase().startsWith(myPrefix.toLowerCase());
  }
}
