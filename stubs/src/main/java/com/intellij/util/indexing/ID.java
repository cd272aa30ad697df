// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.indexing;

public class ID<K, V> {
  private final String myName;

  private ID(String name) {
    myName = name;
  }

  public static <K, V> ID<K, V> create(String name) {
    return new ID<K, V>(name);
  }

  public String toString() {
    return myName;
  }
}
