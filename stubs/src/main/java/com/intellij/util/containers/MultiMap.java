// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap = new LinkedHashMap<K, Collection<V>>();

  protected Collection<V> createCollection() {
    return new ArrayList<V>();
  }

  public void putValue(K key, V value) {
    Collection<V> values = myMap.get(key);
    if (values == null) myMap.put(key, values = createCollection());
    values.add(value);
  }

  public void putValues(K key, Collection<? extends V> values) {
    for (V each : values) putValue(key, each);
  }

  public void putAllValues(MultiMap<? extends K, ? extends V> other) {
    for (Map.Entry<? extends K, ? extends Collection<? extends V>> each : other.myMap.entrySet()) putValues(each.getKey(), each.getValue());
  }

  public Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values == null ? Collections.<V>emptyList() : values;
  }

  public Collection<V> remove(K key) {
    return myMap.remove(key);
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  public Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }
}
