// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ContainerUtil {
  public static <T> boolean addIfNotNull(Collection<T> result, T element) {
    return element != null && result.add(element);
  }

  public static <T, V> List<V> map(Collection<? extends T> collection, Function<T, V> mapping) {
    List<V> result = new ArrayList<V>(collection.size());
    for (T each : collection) result.add(mapping.fun(each));
    return result;
  }

  public static <T> List<T> filter(Collection<? extends T> collection, Condition<? super T> condition) {
    List<T> result = new ArrayList<T>();
    for (T each : collection) {
      if (condition.value(each)) result.add(each);
    }
    return result;
  }

  public static <T, V> List<V> map2List(Collection<? extends T> collection, Function<T, V> mapping) {
    return map(collection, mapping);
  }

  public static <T, V> List<V> mapNotNull(Collection<? extends T> collection, Function<T, V> mapping) {
    List<V> result = new ArrayList<V>(collection.size());
    for (T each : collection) {
      V value = mapping.fun(each);
      if (value != null) result.add(value);
    }
    return result;
  }

  public static <T, V> List<V> mapNotNull(T[] array, Function<T, V> mapping) {
    return mapNotNull(Arrays.asList(array), mapping);
  }

  public static <T> List<T> findAll(Collection<? extends T> collection, Condition<? super T> condition) {
    List<T> result = new ArrayList<T>();
    for (T each : collection) {
      if (condition.value(each)) result.add(each);
    }
    return result;
  }

  public static <T> T getFirstItem(Collection<T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  public static <T> T getFirstItem(Collection<T> items, T defaultResult) {
    return items == null || items.isEmpty() ? defaultResult : items.iterator().next();
  }

  public static <T> ArrayList<T> newArrayList() {
    return new ArrayList<T>();
  }

  public static <T> ArrayList<T> newArrayList(Iterable<? extends T> items) {
    ArrayList<T> result = new ArrayList<T>();
    for (T each : items) result.add(each);
    return result;
  }

  public static <T> void removeDuplicates(Collection<T> collection) {
    List<T> unique = new ArrayList<T>(new LinkedHashSet<T>(collection));
    collection.clear();
    collection.addAll(unique);
  }

  public static <T extends Comparable<T>> void sort(List<T> list) {
    Collections.sort(list);
  }

  /**
   * This stub returns a reversed copy taken at the call, whereas the platform's method returns a
   * backward view of the list itself.
   */
  public static <T> Iterable<T> iterateBackward(final List<? extends T> list) {
    List<T> result = new ArrayList<T>(list);
    Collections.reverse(result);
    return result;
  }

  public static <T> void addAll(Collection<? super T> collection, T... elements) {
    Collections.addAll(collection, elements);
  }

  /**
   * This stub returns a new modifiable list, whereas the platform's method returns a read-only
   * view over both lists.
   */
  public static <T> List<T> concat(List<? extends T> list1, List<? extends T> list2) {
    List<T> result = new ArrayList<T>(list1);
    result.addAll(list2);
    return result;
  }

  public static <T, V> java.util.Set<V> map2Set(Collection<? extends T> collection, Function<T, V> mapping) {
    java.util.Set<V> result = new java.util.HashSet<V>();
    for (T each : collection) result.add(mapping.fun(each));
    return result;
  }

  public static <T, K, V> Map<K, V> map2Map(Collection<? extends T> collection, Function<T, ? extends Pair<K, V>> mapper) {
    Map<K, V> result = new LinkedHashMap<K, V>();
    for (T each : collection) {
      Pair<K, V> pair = mapper.fun(each);
      result.put(pair.first, pair.second);
    }
    return result;
  }

  public static <T> boolean process(Iterable<? extends T> iterable, com.intellij.util.Processor<? super T> processor) {
    for (T t : iterable) {
      if (!processor.process(t)) return false;
    }
    return true;
  }

  public static <T> List<T> trimToSize(List<T> list) {
    if (list == null) return null;
    if (list.isEmpty()) return java.util.Collections.emptyList();
    if (list instanceof java.util.ArrayList) ((java.util.ArrayList<T>)list).trimToSize();
    return list;
  }

  /**
   * Both iterables are read at once into a list here, whereas the platform's method walks them
   * lazily.
   */
  public static <T> Iterable<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
    List<T> result = new ArrayList<T>();
    for (T each : first) result.add(each);
    for (T each : second) result.add(each);
    return result;
  }

  public static <T> boolean process(T[] array, com.intellij.util.Processor<? super T> processor) {
    for (T each : array) if (!processor.process(each)) return false;
    return true;
  }
}
