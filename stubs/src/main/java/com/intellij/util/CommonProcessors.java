// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;

public class CommonProcessors {
  public static class CollectProcessor<T> implements Processor<T> {
    private final Collection<T> myCollection;

    public CollectProcessor() {
      this(new ArrayList<T>());
    }

    public CollectProcessor(Collection<T> collection) {
      myCollection = collection;
    }

    public boolean process(T t) {
      if (accept(t)) myCollection.add(t);
      return true;
    }

    protected boolean accept(T t) {
      return true;
    }

    public Collection<T> getResults() {
      return myCollection;
    }
  }

  public static class FindFirstProcessor<T> implements Processor<T> {
    private T myValue;

    public boolean process(T t) {
      if (accept(t)) {
        myValue = t;
        return false;
      }
      return true;
    }

    protected boolean accept(T t) {
      return true;
    }

    public boolean isFound() {
      return myValue != null;
    }

    public T getFoundValue() {
      return myValue;
    }
  }
}
