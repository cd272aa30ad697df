// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

public class SystemProperties {
  public static String getUserName() {
    return System.getProperty("user.name");
  }

  public static String getUserHome() {
    return System.getProperty("user.home");
  }

  public static String getLineSeparator() {
    return System.lineSeparator();
  }
}
