// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

public class Comparing {
  public static <T> boolean equal(T a, T b) {
    // Unlike the platform, arrays compare by identity.
    return a == null ? b == null : a.equals(b);
  }

  public static int hashcode(Object o) {
    return o == null ? 0 : o.hashCode();
  }

  public static boolean equal(String s1, String s2, boolean caseSensitive) {
    if (s1 == null || s2 == null) return s1 == s2;
    return caseSensitive ? s1.equals(s2) : s1.equalsIgnoreCase(s2);
  }

  public static int compare(String s1, String s2) {
    if (s1 == s2) return 0;
    if (s1 == null) return -1;
    if (s2 == null) return 1;
    return s1.compareTo(s2);
  }

  public static boolean strEqual(String s1, String s2) {
    return s1 == null ? s2 == null : s1.equals(s2);
  }
}
