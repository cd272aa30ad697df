// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The folders come from the platform's usual system properties, defaulting under the user's home; the
// IDE home defaults to the stand-in's own folder (stubs/ of the working folder), whose bin holds the
// stand-ins of the programs the IDE ships.
package com.intellij.openapi.application;

import java.io.File;

public class PathManager {
  private static String base() {
    return System.getProperty("user.home") + File.separator + ".objc-ide";
  }

  public static String getHomePath() {
    return System.getProperty("idea.home.path", System.getProperty("user.dir") + File.separator + "stubs");
  }

  public static String getBinPath() {
    return getHomePath() + File.separator + "bin";
  }

  public static String getConfigPath() {
    return System.getProperty("idea.config.path", base() + File.separator + "config");
  }

  public static String getSystemPath() {
    return System.getProperty("idea.system.path", base() + File.separator + "system");
  }
}
