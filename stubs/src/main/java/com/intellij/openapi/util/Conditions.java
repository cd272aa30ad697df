// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

public class Conditions {
  /** Both conditions hold. */
  public static <T> Condition<T> and(final Condition<? super T> c1, final Condition<? super T> c2) {
    return new Condition<T>() {
      public boolean value(T t) {
        return c1.value(t) && c2.value(t);
      }
    };
  }

  public static <T> Condition<T> alwaysTrue() {
    return new Condition<T>() {
      public boolean value(T t) {
        return true;
      }
    };
  }
}
