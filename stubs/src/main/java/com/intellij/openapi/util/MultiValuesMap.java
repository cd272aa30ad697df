// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MultiValuesMap<K, V> {
  private final Map<K, Collection<V>> myMap = new LinkedHashMap<K, Collection<V>>();

  public void put(K key, V value) {
    Collection<V> values = myMap.get(key);
    if (values == null) myMap.put(key, values = new ArrayList<V>());
    values.add(value);
  }

  public Collection<V> get(K key) {
    return myMap.get(key);
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }
}
