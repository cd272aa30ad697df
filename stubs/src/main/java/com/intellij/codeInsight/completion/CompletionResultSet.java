// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The variants completion collects; those that don't start with the typed prefix are dropped.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet {
  private final String myPrefix;
  private final List<LookupElement> myElements = new ArrayList<LookupElement>();

  public CompletionResultSet(String prefix) {
    myPrefix = prefix;
  }

  public void addElement(LookupElement element) {
    if (element.getLookupString().toLowerCase().startsWith(myPrefix.toLowerCase())) myElements.add(element);
  }

  public List<LookupElement> getElements() {
    return myElements;
  }

  public PrefixMatcher getPrefixMatcher() {
    return new PrefixMatcher(myPrefix);
  }

  /** A result set adding to this one's variants those that start with the prefix given. */
  public CompletionResultSet withPrefixMatcher(String prefix) {
    return new CompletionResultSet(prefix) {
      @Override
      public void addElement(LookupElement element) {
        if (getPrefixMatcher().prefixMatches(element.getLookupString())) CompletionResultSet.this.myElements.add(element);
      }
    };
  }
}
