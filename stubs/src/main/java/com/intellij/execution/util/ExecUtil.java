// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.util;

public class ExecUtil {
  public static String getOsascriptPath() {
    return "/usr/bin/osascript";
  }

  public static String getOpenCommandPath() {
    return "/usr/bin/open";
  }
}
