// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.containers;

import java.util.ArrayDeque;

public class Queue<T> {
  private final ArrayDeque<T> myItems;

  public Queue(int initialCapacity) {
    myItems = new ArrayDeque<T>(initialCapacity);
  }

  public void addLast(T item) {
    myItems.addLast(item);
  }

  public boolean isEmpty() {
    return myItems.isEmpty();
  }

  public T peekFirst() {
    return myItems.peekFirst();
  }

  public T pullFirst() {
    return myItems.pollFirst();
  }

  public java.util.List<T> toList() {
    return new java.util.ArrayList<T>(myItems);
  }

  public void clear() {
    myItems.clear();
  }
}
