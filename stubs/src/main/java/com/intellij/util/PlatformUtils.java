// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Which product of the platform runs: told by the idea.platform.prefix property.
package com.intellij.util;

public class PlatformUtils {
  public static boolean isWebStorm() {
    return "WebStorm".equals(System.getProperty("idea.platform.prefix"));
  }
}
