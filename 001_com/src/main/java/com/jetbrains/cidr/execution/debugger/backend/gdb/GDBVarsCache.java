package com.jetbrains.cidr.execution.debugger.backend.gdb;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The variable objects GDB made for evaluated expressions, by expression text, so that a second
 * evaluation updates the object instead of making a new one. The least recently used are dropped
 * past the limit and handed to the delegate, which deletes them in GDB.
 */
public class GDBVarsCache {
  private static final int LIMIT = 100;

  public interface Delegate {
    void onDrop(@NotNull GDBResponse.Record var);
  }

  @NotNull private final Delegate myDelegate;
  private final Map<String, GDBResponse.Record> myCache;

  public GDBVarsCache(@NotNull final Delegate delegate) {
    myDelegate = delegate;
    // Uses access order (true): get and put move an entry to the end, so the eldest entry is the
    // least recently used.
    myCache = new LinkedHashMap<String, GDBResponse.Record>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, GDBResponse.Record> eldest) {
        // Checked after each put. The 101st entry evicts the eldest one.
        if (size() <= LIMIT) return false;
        // The delegate runs inside put, under this cache's lock, before the entry leaves the map.
        delegate.onDrop(eldest.getValue());
        return true;
      }
    };
  }

  @Nullable
  public synchronized GDBResponse.Record getFromCache(@NotNull String expression) {
    return myCache.get(expression);
  }

  public synchronized void putIntoCache(@NotNull String expression, @NotNull GDBResponse.Record var) {
    // Putting an existing expression replaces its record without passing the old one to the
    // delegate.
    myCache.put(expression, var);
  }

  public synchronized void dropAll() {
    // Every record is handed to the delegate before the map is emptied.
    for (GDBResponse.Record each : myCache.values()) myDelegate.onDrop(each);
    myCache.clear();
  }
}
