// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.idea;

public class StartupUtil {
  public static boolean isHeadless() {
    return java.awt.GraphicsEnvironment.isHeadless();
  }
}
