// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util.text;

public class StringUtilRt {
  public static String toUpperCase(String s) {
    return s == null ? null : s.toUpperCase();
  }
}
