// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.lookup;

public class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final Object myObject;

  private LookupElementBuilder(String lookupString, Object object) {
    myLookupString = lookupString;
    myObject = object;
  }

  public static LookupElementBuilder create(String lookupString) {
    return new LookupElementBuilder(lookupString, lookupString);
  }

  public String getLookupString() {
    return myLookupString;
  }

  public Object getObject() {
    return myObject;
  }

  /** An element for the object (a symbol, a file) shown and typed as the lookup string. */
  public static LookupElementBuilder create(Object lookupObject, String lookupString) {
    return new LookupElementBuilder(lookupString, lookupObject);
  }
}
