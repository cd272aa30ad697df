// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import java.lang.reflect.Array;
import java.util.Collection;

public class ArrayUtil {
  public static final int[] EMPTY_INT_ARRAY = new int[0];
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  @SuppressWarnings("unchecked")
  public static <T> T[] toObjectArray(Collection<? extends T> collection, Class<T> aClass) {
    return collection.toArray((T[])Array.newInstance(aClass, collection.size()));
  }

  public static String[] toStringArray(Collection<String> collection) {
    return collection.toArray(new String[collection.size()]);
  }

  public static Object[] toObjectArray(Collection<?> collection) {
    return collection.toArray();
  }

  public static <T> boolean contains(T element, T[] array) {
    for (T each : array) {
      if (each == null ? element == null : each.equals(element)) return true;
    }
    return false;
  }

  /** The index of the first value equal to the one given, or -1. */
  public static int indexOf(int[] array, int value) {
    for (int i = 0; i < array.length; i++) {
      if (array[i] == value) return i;
    }
    return -1;
  }
}
