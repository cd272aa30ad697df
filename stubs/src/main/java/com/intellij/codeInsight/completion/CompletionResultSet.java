// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The variants completion collects; those that don't start with the typed prefix are dropped. Each
// variant keeps the prefix it was matched by, the text it replaces when chosen.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CompletionResultSet {
  private final String myPrefix;
  private final List<LookupElement> myElements = new ArrayList<LookupElement>();
  private final Map<LookupElement, String> myPrefixes = new IdentityHashMap<LookupElement, String>();

  public CompletionResultSet(String prefix) {
    myPrefix = prefix;
  }

  public void addElement(LookupElement element) {
    // Here a plain case-insensitive prefix test; the platform's default matcher also accepts
    // camel-hump matches.
    if (element.getLookupString().toLowerCase().startsWith(myPrefix.toLowerCase())) myElements.add(element);
  }

  public List<LookupElement> getElements() {
    return myElements;
  }

  public PrefixMatcher getPrefixMatcher() {
    return new PrefixMatcher(myPrefix);
  }

  /** The prefix the variant was matched by: that of the result set it was added through. */
  public String getPrefix(LookupElement element) {
    return myPrefixes.containsKey(element) ? myPrefixes.get(element) : myPrefix;
  }

  /** A result set adding to this one's variants those that start with the prefix given. */
  public CompletionResultSet withPrefixMatcher(final String prefix) {
    return new CompletionResultSet(prefix) {
      @Override
      public void addElement(LookupElement element) {
        if (!getPrefixMatcher().prefixMatches(element.getLookupString())) return;
        CompletionResultSet.this.myElements.add(element);
        CompletionResultSet.this.myPrefixes.put(element, prefix);
      }
    };
  }
}
