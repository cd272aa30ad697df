// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.util;

public class ExecUtil {
  public static String getOsascriptPath() {
    return "/usr/bin/osascript";
  }

  /** The macOS open tool; on another host, its stand-in in the Xcode stand-in folder. */
  public static String getOpenCommandPath() {
    String base = System.getProperty("xcode.base");
    return new java.io.File("/usr/bin/open").exists() || base == null ? "/usr/bin/open" : new java.io.File(base, "usr/bin/open").getAbsolutePath();
  }
}
