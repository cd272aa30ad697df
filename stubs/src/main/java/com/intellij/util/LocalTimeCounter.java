// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

public class LocalTimeCounter {
  private static long ourCurrentTime;

  public static synchronized long currentTime() {
    return ++ourCurrentTime;
  }
}
