// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

public class Conditions {
  public static <T> Condition<T> alwaysTrue() {
    return new Condition<T>() {
      public boolean value(T t) {
        return true;
      }
    };
  }
}
