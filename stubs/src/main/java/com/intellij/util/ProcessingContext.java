// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

public class ProcessingContext {
  private final java.util.Map<Object, Object> myMap = new java.util.HashMap<Object, Object>();

  public Object get(Object key) {
    return myMap.get(key);
  }

  public void put(Object key, Object value) {
    myMap.put(key, value);
  }
}
