// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A callback that is handed one value.
package com.intellij.openapi.util;

public abstract class Pass<T> {
  public abstract void pass(T t);
}
