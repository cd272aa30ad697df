// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

public interface Condition<T> {
  @SuppressWarnings("rawtypes")
  Condition TRUE = new Condition() {
    public boolean value(Object o) {
      return true;
    }
  };

  boolean value(T t);

  @SuppressWarnings("rawtypes")
  Condition FALSE = new Condition() {
    public boolean value(Object o) {
      return false;
    }
  };
}
