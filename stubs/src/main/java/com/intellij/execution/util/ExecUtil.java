// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.util;

public class ExecUtil {
  // Where the system has no osascript, the Xcode stand-in folder's own (xcode.base/usr/bin).
  public static String getOsascriptPath() {
    if (!new java.io.File("/usr/bin/osascript").exists() && System.getProperty("xcode.base") != null) return System.getProperty("xcode.base") + "/usr/bin/osascript";
    return "/usr/bin/osascript";
  }

  /** The macOS open tool; on another host, its stand-in in the Xcode stand-in folder. */
  public static String getOpenCommandPath() {
    String base = System.getProperty("xcode.base");
    return new java.io.File("/usr/bin/open").exists() || base == null ? "/usr/bin/open" : new java.io.File(base, "usr/bin/open").getAbsolutePath();
  }
}
