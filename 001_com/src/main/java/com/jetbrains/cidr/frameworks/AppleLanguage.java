package com.jetbrains.cidr.frameworks;

import org.jetbrains.annotations.Nullable;

/**
 * The languages a file type spec names in its "Language" key.
 */
public enum AppleLanguage {
  C("c"),
  CPP("c++"),
  OBJC("objc"),
  OBJCPP("objc++"),
  REZ("rez");

  private final String myId;

  AppleLanguage(String id) {
    myId = id;
  }

  @Nullable
  public static AppleLanguage findById(@Nullable String id) {
    // Exact, case-sensitive match: "C++", an unknown id or null gives null.
    for (AppleLanguage each : values()) {
      if (each.myId.equals(id)) return each;
    }
    return null;
  }
}
