// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.lookup;

public abstract class LookupElement {
  public abstract String getLookupString();

  public Object getObject() {
    return this;
  }

  /** Inserts the element, chosen, in place of the typed text: the text itself is already in; an insert handler changes it further. */
  public void handleInsert(com.intellij.codeInsight.completion.InsertionContext context) {
  }

  public String toString() {
    return getLookupString();
  }
}
