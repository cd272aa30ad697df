// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.containers;

public abstract class ConcurrentFactoryMap<K, V> extends FactoryMap<K, V> {
  public synchronized V get(Object key) {
    return super.get(key);
  }
}
