// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Writes to standard error; debug lines only with -Didea.debug=true.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String myCategory;

  private Logger(String category) {
    myCategory = category;
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public static Logger getInstance(Class<?> aClass) {
    return new Logger("#" + aClass.getName());
  }

  /**
   * One system property turns debug output on for every category at once, where the platform sets
   * it per category.
   */
  public boolean isDebugEnabled() {
    return Boolean.getBoolean("idea.debug");
  }

  public void debug(String message) {
    if (isDebugEnabled()) log("DEBUG", message, null);
  }

  public void debug(Throwable t) {
    if (isDebugEnabled()) log("DEBUG", String.valueOf(t), t);
  }

  public void info(String message) {
    log("INFO", message, null);
  }

  public void warn(String message) {
    log("WARN", message, null);
  }

  public void error(String message) {
    log("ERROR", message, null);
  }

  public void error(String message, Throwable t) {
    log("ERROR", message, t);
  }

  public void error(Throwable t) {
    log("ERROR", String.valueOf(t), t);
  }

  private void log(String level, String message, Throwable t) {
    System.err.println(level + " - " + myCategory + " - " + message);
    if (t != null) t.printStackTrace();
  }

  public void info(Throwable t) {
    // Unlike the platform's info(Throwable), the stack trace is not printed.
    log("INFO", String.valueOf(t), null);
  }

  public void info(String message, Throwable t) {
    log("INFO", message, t);
  }

  public void warn(Throwable t) {
    log("WARN", String.valueOf(t), t);
  }

  public void warn(String message, Throwable t) {
    log("WARN", message, t);
  }

  public boolean assertTrue(boolean value) {
    return assertTrue(value, "Assertion failed");
  }

  public boolean assertTrue(boolean value, String message) {
    if (!value) error(message);
    return value;
  }
}
