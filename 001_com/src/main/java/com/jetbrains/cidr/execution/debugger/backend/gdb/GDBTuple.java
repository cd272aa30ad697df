package com.jetbrains.cidr.execution.debugger.backend.gdb;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The results of a GDB/MI record, a tuple {k=v,...} or a list [k=v,...] / [v,...]: values are
 * strings or nested tuples, kept in order; a key may repeat (lists of frames), a list's plain
 * values have no key (null).
 */
public class GDBTuple {
  /**
   * A list, not a map: order and repeated keys matter, as in several frame= entries. Lookups are
   * linear.
   */
  private final List<Pair<String, Object>> myEntries = new ArrayList<Pair<String, Object>>();
  private final boolean myList;

  public GDBTuple(boolean list) {
    myList = list;
  }

  /**
   * The parser adds only String or GDBTuple values.
   */
  public void add(@Nullable String key, @NotNull Object value) {
    myEntries.add(Pair.create(key, value));
  }

  /**
   * The first value under the key of the class, or null.
   */
  @Nullable
  public <T> T get(@Nullable String key, @NotNull Class<T> valueClass) {
    for (Pair<String, Object> each : myEntries) {
      // A null key matches only keyless entries. An entry of another class is skipped without
      // error, so get("x", String.class) on a tuple value returns null.
      if (Comparing.equal(key, each.first) && valueClass.isInstance(each.second)) return valueClass.cast(each.second);
    }
    return null;
  }

  /**
   * Every value under the key of the class, in order.
   */
  @NotNull
  public <T> List<T> getAll(@Nullable String key, @NotNull Class<T> valueClass) {
    List<T> result = new ArrayList<T>();
    for (Pair<String, Object> each : myEntries) {
      if (Comparing.equal(key, each.first) && valueClass.isInstance(each.second)) result.add(valueClass.cast(each.second));
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(myList ? "[" : "{");
    for (int i = 0; i < myEntries.size(); i++) {
      Pair<String, Object> each = myEntries.get(i);
      if (i > 0) result.append(',');
      if (each.first != null) result.append(each.first).append('=');
      // For display: string values are put in quotes as they are, without escaping.
      result.append(each.second instanceof String ? "\"" + each.second + "\"" : each.second);
    }
    return result.append(myList ? "]" : "}").toString();
  }
}
