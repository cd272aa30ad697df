// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.containers;

public class HashMap<T, U> extends java.util.HashMap<T, U> {
  public HashMap() {
  }

  public HashMap(java.util.Map<? extends T, ? extends U> map) {
    super(map);
  }
}
