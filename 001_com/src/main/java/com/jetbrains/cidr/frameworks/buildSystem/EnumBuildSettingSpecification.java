/*
 * Specifies an enum-typed build setting that also keeps its allowed values as a list of strings.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import com.jetbrains.cidr.xcode.Dictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnumBuildSettingSpecification extends BuildSettingSpecification {
  @NotNull
  private final List<String> myValues;

  public EnumBuildSettingSpecification(@NotNull String name,
                                       @NotNull List<Object> values,
                                       @Nullable String UIType,
                                       @Nullable String category,
                                       @Nullable Object defaultValue) {
    super(Type.ENUM, name, UIType, category, defaultValue);
    final List<String> result = new ArrayList<String>(values.size());
    // Entries may be plain strings or dictionaries whose Value key holds the string. Other
    // entries, and dictionaries without a Value string, are skipped, so the list can be shorter
    // than the input.
    for (Object each : values) {
      if (each instanceof String) result.add((String)each);
      else if (each instanceof Dictionary) {
        final String value = ((Dictionary)each).getString("Value");
        if (value != null) {
          result.add(value);
        }
      }
    }
    // The list keeps the input order and is exposed read-only.
    myValues = Collections.unmodifiableList(result);
  }

  @NotNull
  public List<String> getValues() {
    return myValues;
  }
}
