// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.containers;

public class HashSet<E> extends java.util.HashSet<E> {
  public HashSet() {
  }

  public HashSet(java.util.Collection<? extends E> collection) {
    super(collection);
  }
}
