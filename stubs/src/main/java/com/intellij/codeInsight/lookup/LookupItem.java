// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A lookup item over an object (a string, a template, a deferred value), with attributes.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;

import java.util.HashMap;
import java.util.Map;

public class LookupItem<T> extends LookupElement {
  private T myObject;
  private String myLookupString;
  private final Map<Object, Object> myAttributes = new HashMap<Object, Object>();

  public LookupItem(T object, String lookupString) {
    myObject = object;
    myLookupString = lookupString;
  }

  public T getObject() {
    return myObject;
  }

  public void setObject(T object) {
    myObject = object;
  }

  public String getLookupString() {
    return myLookupString;
  }

  public void setLookupString(String lookupString) {
    myLookupString = lookupString;
  }

  public Object getAttribute(Object key) {
    return myAttributes.get(key);
  }

  public void setAttribute(Object key, Object value) {
    myAttributes.put(key, value);
  }

  private InsertHandler myInsertHandler;

  public LookupItem<T> setInsertHandler(InsertHandler handler) {
    myInsertHandler = handler;
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void handleInsert(com.intellij.codeInsight.completion.InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }
}
