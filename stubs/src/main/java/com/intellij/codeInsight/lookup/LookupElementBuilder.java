// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

public class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final Object myObject;
  private final InsertHandler<LookupElement> myInsertHandler;

  private LookupElementBuilder(String lookupString, Object object) {
    this(lookupString, object, null);
  }

  private LookupElementBuilder(String lookupString, Object object, InsertHandler<LookupElement> insertHandler) {
    myLookupString = lookupString;
    myObject = object;
    myInsertHandler = insertHandler;
  }

  /** The same element, inserted by the handler. */
  public LookupElementBuilder withInsertHandler(InsertHandler<LookupElement> insertHandler) {
    return new LookupElementBuilder(myLookupString, myObject, insertHandler);
  }

  @Override
  public void handleInsert(InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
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
