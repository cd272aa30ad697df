// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.containers;

import java.util.Collection;
import java.util.LinkedHashSet;

public class MultiMapBasedOnSet<K, V> extends MultiMap<K, V> {
  protected Collection<V> createCollection() {
    return new LinkedHashSet<V>();
  }
}
