/*
 * A map that keeps its entries in a LinkedHashMap, so iteration follows first insertion, and calls
 * its checker before each access: read for get, containsKey, size and entrySet, write for put and
 * remove. The inherited AbstractMap methods, such as keySet, values and containsValue, go through
 * entrySet.
 */
package com.jetbrains.cidr.xcode;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * An insertion-ordered map whose reads and writes go through a {@link RWASupport.Checker}.
 */
public class RWAMap<K, V> extends AbstractMap<K, V> {
  private final Map<K, V> myMap;
  private final RWASupport.Checker myChecker;

  public RWAMap(@NotNull RWASupport.Checker checker) {
    myMap = new LinkedHashMap<K, V>();
    myChecker = checker;
  }

  public RWAMap(@NotNull Map<K, V> map) {
    // Copied into a new map in the source's iteration order, so later changes to the argument do
    // not show here.
    myMap = new LinkedHashMap<K, V>(map);
    myChecker = RWASupport.NULL_CHECKER;
  }

  @Override
  public V get(Object key) {
    myChecker.checkRead();
    return myMap.get(key);
  }

  @Override
  public boolean containsKey(Object key) {
    myChecker.checkRead();
    return myMap.containsKey(key);
  }

  @Override
  public int size() {
    myChecker.checkRead();
    return myMap.size();
  }

  @Override
  public V put(K key, V value) {
    myChecker.checkWrite();
    return myMap.put(key, value);
  }

  @Override
  public V remove(Object key) {
    myChecker.checkWrite();
    return myMap.remove(key);
  }

  @NotNull
  @Override
  public Set<Entry<K, V>> entrySet() {
    // Read access is checked once, when the view is made; hasNext, next and the view's size do not
    // check again.
    myChecker.checkRead();
    return new AbstractSet<Entry<K, V>>() {
      @NotNull
      @Override
      public Iterator<Entry<K, V>> iterator() {
        final Iterator<Entry<K, V>> it = myMap.entrySet().iterator();
        return new Iterator<Entry<K, V>>() {
          public boolean hasNext() {
            return it.hasNext();
          }

          public Entry<K, V> next() {
            final Entry<K, V> e = it.next();
            // Each returned entry is a copy; its setValue checks write access, updates the copy
            // and then the map's own entry, and returns the old value taken from the map.
            return new SimpleEntry<K, V>(e) {
              @Override
              public V setValue(V value) {
                myChecker.checkWrite();
                super.setValue(value);
                return e.setValue(value);
              }
            };
          }

          public void remove() {
            myChecker.checkWrite();
            it.remove();
          }
        };
      }

      @Override
      public int size() {
        return myMap.size();
      }
    };
  }
}
