/*
 * Describes one build setting by its value type, name, optional UI type, category and default
 * value. All of these are fixed at construction and exposed read-only.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildSettingSpecification {
  /**
   * These are the kinds of value a setting can hold; EnumBuildSettingSpecification always uses
   * ENUM.
   */
  public enum Type {
    STRING, BOOLEAN, PATH, ENUM, STRING_LIST, PATH_LIST
  }

  @NotNull
  private final Type myType;
  @NotNull
  private final String myName;
  @Nullable
  private final String myUIType;
  @Nullable
  private final String myCategory;
  @Nullable
  private final Object myDefaultValue;


  public BuildSettingSpecification(@NotNull Type type, @NotNull String name,
                                   @Nullable String UIType, @Nullable String category,
                                   @Nullable Object defaultValue) {
    myType = type;
    myName = name;
    myUIType = UIType;
    myCategory = category;
    myDefaultValue = defaultValue;
  }

  @NotNull
  public Type getType() {
    return myType;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public String getUIType() {
    return myUIType;
  }

  /**
   * The UI type marks SDK and architecture settings, not the name. A null UI type makes both
   * checks false.
   */
  public boolean isSDKSetting() {
    return "SDKRoot".equals(getUIType());
  }

  public boolean isArchitecturesSetting() {
    return "Architectures".equals(getUIType());
  }

  @Nullable
  public String getCategory() {
    return myCategory;
  }

  @Nullable
  public Object getDefaultValue() {
    return myDefaultValue;
  }
}
