// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

public class ExceptionUtil {
  /**
   * True when the throwable or one of its causes is of the class.
   */
  public static boolean causedBy(Throwable e, Class<?> cause) {
    for (Throwable each = e; each != null; each = each.getCause() == each ? null : each.getCause()) {
      if (cause.isInstance(each)) return true;
    }
    return false;
  }
}
