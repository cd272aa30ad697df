// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Describes the machine the program runs on.
package com.intellij.openapi.util;

public class SystemInfo {
  public static final String OS_NAME = System.getProperty("os.name");
  public static final String OS_VERSION = System.getProperty("os.version").toLowerCase();
  public static final boolean isMac = OS_NAME.startsWith("Mac");
  public static final boolean isFileSystemCaseSensitive = !isMac && !OS_NAME.startsWith("Windows");
  /**
   * Reads only the number after the first dot, so 11.2 gives false, unlike the platform.
   */
  public static final boolean isMacOSLion = isMac && getMacOSMinorVersion() >= 7;
  public static final boolean isMacOSMountainLion = isMac && getMacOSMinorVersion() >= 8;

  private static int getMacOSMinorVersion() {
    String[] parts = OS_VERSION.split("\\.");
    try {
      return parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  public static String getMacOSMajorVersion() {
    String[] parts = OS_VERSION.split("\\.");
    return parts.length > 1 ? parts[0] + "." + parts[1] : OS_VERSION;
  }
}
