package com.jetbrains.cidr.frameworks.buildSystem;

import gnu.trove.THashMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of one request for a setting's value: which settings are being resolved or read at the
 * moment (a setting met again inside its own resolution is an $(inherited) step), and which
 * provider gave each setting's value so far, so that the next step starts below it.
 */
class ResolvingContext {
  /**
   * Counts per name, because a setting re-enters itself through $(inherited). A name is removed at
   * zero, so an absent name means zero.
   */
  private final Map<String, Integer> myResolving = new THashMap<String, Integer>();
  private final Map<String, Integer> myGettingValue = new THashMap<String, Integer>();
  private final Map<String, BuildSettingValuesProvider> myValueSources = new THashMap<String, BuildSettingValuesProvider>();

  void startResolving(@NotNull String name) {
    inc(myResolving, name, 1);
  }

  void finishResolving(@NotNull String name) {
    inc(myResolving, name, -1);
    // The source is dropped only once the name is neither resolving nor being read, so the next
    // top-level request starts with no source.
    if (!myResolving.containsKey(name) && !myGettingValue.containsKey(name)) myValueSources.remove(name);
  }

  void startGettingValue(@NotNull String name) {
    inc(myGettingValue, name, 1);
  }

  void finishGettingValue(@NotNull String name) {
    inc(myGettingValue, name, -1);
  }

  /**
   * False inside an $(inherited) step of the setting, whose value depends on the step reached.
   */
  boolean isTopLevelResolve(@NotNull String name) {
    // The first startResolving gives a count of 1, which is top level. A nested one for
    // $(inherited) gives 2.
    return count(myResolving, name) <= 1 && count(myGettingValue, name) <= 1;
  }

  boolean isGettingValueOrResolving(@NotNull String name) {
    return count(myResolving, name) > 0 || count(myGettingValue, name) > 0;
  }

  @Nullable
  BuildSettingValuesProvider getValueSource(@NotNull String name) {
    return myValueSources.get(name);
  }

  void setValueSource(@NotNull String name, @Nullable BuildSettingValuesProvider source) {
    myValueSources.put(name, source);
  }

  private static int count(Map<String, Integer> map, String name) {
    Integer result = map.get(name);
    return result == null ? 0 : result;
  }

  private static void inc(Map<String, Integer> map, String name, int delta) {
    int value = count(map, name) + delta;
    // Counts never go below zero: one finish too many just removes the entry.
    if (value <= 0) {
      map.remove(name);
    }
    else {
      map.put(name, value);
    }
  }
}
