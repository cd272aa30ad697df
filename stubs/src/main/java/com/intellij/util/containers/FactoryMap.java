// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.containers;

public abstract class FactoryMap<K, V> extends java.util.LinkedHashMap<K, V> {
  protected abstract V create(K key);

  // A missing key gets the value create makes, which is kept.
  public V get(Object key) {
    V value = super.get(key);
    if (value == null && !containsKey(key)) {
      //noinspection unchecked
      value = create((K)key);
      put((K)key, value);
    }
    return value;
  }
}
