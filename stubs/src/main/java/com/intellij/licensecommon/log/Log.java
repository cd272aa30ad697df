// Stand-in for the licensing library's class of this name: only the members this project calls.
// The library logs through the factory that the application installs in FACTORY.
package com.intellij.licensecommon.log;

public abstract class Log {
  public static LogFactory FACTORY = category -> new Log() {
    public void info(String message) {
      System.err.println(category + ": " + message);
    }
  };

  public static Log getLog(String category) {
    return FACTORY.getLog(category);
  }

  public abstract void info(String message);
}
