// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import java.util.Collection;

public class CollectionQuery<T> implements Query<T> {
  private final Collection<T> myCollection;

  public CollectionQuery(Collection<T> collection) {
    myCollection = collection;
  }

  public boolean forEach(Processor<T> consumer) {
    for (T each : myCollection) if (!consumer.process(each)) return false;
    return true;
  }

  public Collection<T> findAll() {
    return myCollection;
  }
}
