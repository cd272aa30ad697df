// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

public class Ref<T> {
  private T myValue;

  public Ref() {
  }

  public Ref(T value) {
    myValue = value;
  }

  public static <T> Ref<T> create() {
    return new Ref<T>();
  }

  public static <T> Ref<T> create(T value) {
    return new Ref<T>(value);
  }

  public boolean isNull() {
    return myValue == null;
  }

  public T get() {
    return myValue;
  }

  public void set(T value) {
    myValue = value;
  }
}
