// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MostlySingularMultiMap<T, U> {
  private final Map<T, List<U>> myMap = new LinkedHashMap<T, List<U>>();

  public void add(T key, U value) {
    List<U> values = myMap.get(key);
    if (values == null) myMap.put(key, values = new ArrayList<U>(1));
    values.add(value);
  }

  public Iterable<U> get(T key) {
    List<U> values = myMap.get(key);
    return values == null ? Collections.<U>emptyList() : values;
  }

  public boolean processForKey(T key, com.intellij.util.Processor<? super U> processor) {
    for (U value : get(key)) {
      if (!processor.process(value)) return false;
    }
    return true;
  }

  public boolean processAllValues(com.intellij.util.Processor<? super U> processor) {
    for (List<U> values : myMap.values()) {
      for (U value : values) {
        if (!processor.process(value)) return false;
      }
    }
    return true;
  }

  public java.util.Set<T> keySet() {
    return myMap.keySet();
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }
}
