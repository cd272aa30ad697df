// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.containers;

public class Stack<T> extends java.util.ArrayList<T> {
  public void push(T t) {
    add(t);
  }

  /**
   * On an empty stack this throws IndexOutOfBoundsException, where the platform's Stack throws
   * EmptyStackException.
   */
  public T pop() {
    return remove(size() - 1);
  }
}
