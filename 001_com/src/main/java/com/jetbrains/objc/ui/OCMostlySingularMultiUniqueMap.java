package com.jetbrains.objc.ui;

import com.intellij.util.containers.MostlySingularMultiMap;

/**
 * A multi-map that keeps each value once per key.
 */
public class OCMostlySingularMultiUniqueMap<K, V> extends MostlySingularMultiMap<K, V> {
  @Override
  public void add(K key, V value) {
    // Values are compared with equals, so adding a value the key already holds does nothing.
    for (V each : get(key)) {
      if (each.equals(value)) return;
    }
    super.add(key, value);
  }
}
