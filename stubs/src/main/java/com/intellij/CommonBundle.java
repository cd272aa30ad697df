// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij;

public class CommonBundle {
  public static String getOkButtonText() {
    return "OK";
  }

  public static String getCancelButtonText() {
    return "Cancel";
  }

  public static String getErrorTitle() {
    return "Error";
  }
}
