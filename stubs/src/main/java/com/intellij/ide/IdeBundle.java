// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Reads messages/IdeBundle.properties.
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class IdeBundle {
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle("messages.IdeBundle");

  public static String message(String key, Object... params) {
    return MessageFormat.format(ourBundle.getString(key), params);
  }
}
