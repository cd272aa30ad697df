/*
 * Holds the display name and description of one build setting, plus display texts for each of its
 * named values. The fields are package-private and are filled in by BuildSettingDescriptions while
 * it parses, and the getters return them read-only.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildSettingDescription {

  @Nullable
  String displayName;
  @Nullable
  String displayDescription;
  /**
   * Keeps values in the order they were first seen; it stays null until the first value entry for
   * the setting is parsed.
   */
  @Nullable
  LinkedHashMap<String, ValueDescription> valueSpecs;

  @Nullable
  public String getDisplayName() {
    return displayName;
  }

  @Nullable
  public String getDisplayDescription() {
    return displayDescription;
  }

  /**
   * Gives an empty map when no values were described, and otherwise a read-only view of the stored
   * map.
   */
  public
  @NotNull
  Map<String, ValueDescription> getValueSpecs() {
    final Map<String, ValueDescription> map = valueSpecs == null ? Collections.<String, ValueDescription>emptyMap()
                                                                 : Collections.unmodifiableMap(valueSpecs);
    assert map != null;
    return map;
  }

  public static class ValueDescription {

    @Nullable
    String displayName;
    @Nullable
    String displayDescription;

    @Nullable
    public String getDisplayName() {
      return displayName;
    }

    @Nullable
    public String getDisplayDescription() {
      return displayDescription;
    }
  }

  @Override
  public String toString() {
    return displayName + " = " + displayDescription;
  }
}
